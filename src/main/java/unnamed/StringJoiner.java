package unnamed;

/**
 * toString and hashCode helpers for the value classes.
 */
public final class StringJoiner {
    /** A builder holding prefix, value, then suffix. */
    public static StringBuilder builderWith(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** Appends value, then label and text. */
    public static void appendLongThen(long value, String label, String text, StringBuilder sb) {
        sb.append(value).append(label).append(text);
    }

    public static int mixText(int acc, String text, int mul) {
        return (acc + text.hashCode()) * mul;
    }
}
