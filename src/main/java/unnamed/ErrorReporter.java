package unnamed;

/**
 * Rejection used by the value classes' constructors.
 */
public final class ErrorReporter {
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
