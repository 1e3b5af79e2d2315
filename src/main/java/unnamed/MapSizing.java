package unnamed;

import kotlin.collections.MapsKt;

/** Initial capacity of a hash map for a number of entries, from kotlin-stdlib. */
public final class MapSizing {
    public static int capacity(final int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
