package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

/** Stream helpers, handed on to kotlin-stdlib. */
public final class StreamOps {
    public static long copy(final InputStream in, final OutputStream out, final int bufferSize) throws IOException {
        return ByteStreamsKt.copyTo(in, out, bufferSize);
    }
}
