package unnamed;

import java.io.File;

import kotlin.io.FilesKt;

/** File helpers, handed on to kotlin-stdlib. */
public final class FileOps {
    public static boolean deleteRecursively(final File file) {
        return FilesKt.deleteRecursively(file);
    }
}
