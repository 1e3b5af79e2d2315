package unnamed;

import kotlin.text.StringsKt;

/** String prefix test, handed on to kotlin-stdlib. */
public final class TextPrefix {
    public static boolean startsWith(final String text, final String prefix, final boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
