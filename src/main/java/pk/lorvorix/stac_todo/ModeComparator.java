/*
 * Sorts files by lastModified through Long.compare, and only mode 2 negates the result: times 5
 * and 9 give -1 normally but 1 in mode 2, putting the newer file first.
 */
package pk.lorvorix.stac_todo;

import java.io.File;
import java.util.Comparator;

/** Orders files by last modification: oldest first, or newest first in mode 2. */
public final class ModeComparator implements Comparator<File> {
    private final int mode;

    public ModeComparator(final int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(final File first, final File second) {
        final int order = Long.compare(first.lastModified(), second.lastModified());
        return this.mode == 2 ? -order : order;
    }
}
