package unnamed;

/**
 * Argument checks.
 */
public final class Checks {
    /** Rejects null. */
    public static void checkArgument(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
    }
}
