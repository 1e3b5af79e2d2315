package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** List helpers, handed on to kotlin-stdlib. */
public final class ListOps {
    public static <T> List<T> drop(final int count, final Iterable<? extends T> items) {
        return CollectionsKt.drop(items, count);
    }
}
