package unnamed;

import java.util.regex.Pattern;

/**
 * String and hash helpers shared by the value classes and the cache.
 */
public final class StatusFormatter {
    /** True when the whole input matches the regex. */
    public static boolean matches(String regex, String input) {
        return Pattern.compile(regex).matcher(input).matches();
    }

    public static int mixLong(int acc, int mul, long value) {
        return (acc + Long.hashCode(value)) * mul;
    }

    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static void appendFields(StringBuilder sb, String label1, String value1, String label2, String value2) {
        sb.append(label1).append(value1).append(label2).append(value2);
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }
}
