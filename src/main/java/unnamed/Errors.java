package unnamed;

/** Fails a call with a message. */
public final class Errors {
    public static Void fail(final String message) {
        throw new IllegalStateException(message);
    }
}
