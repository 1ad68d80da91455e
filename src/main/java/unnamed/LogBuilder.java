package unnamed;

/**
 * hashCode helper for LogEntry.
 */
public final class LogBuilder {
    public static int mixInt(int value, int acc, int mul) {
        return (acc + value) * mul;
    }
}
