package unnamed;

import kotlin.text.StringsKt;

/** Text helpers of MainActivity, handed on to kotlin-stdlib. */
public final class TextOps {
    public static String substringAfterLast(final String text, final char delimiter, final String missing) {
        return StringsKt.substringAfterLast(text, delimiter, missing);
    }

    public static CharSequence trim(final CharSequence text) {
        return StringsKt.trim(text);
    }

    public static String take(final String text, final int count) {
        return StringsKt.take(text, count);
    }

    public static boolean contains(final CharSequence text, final char c) {
        return StringsKt.contains(text, c, false);
    }
}
