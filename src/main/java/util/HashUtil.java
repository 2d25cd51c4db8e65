package util;

/** Outlined helpers of the value classes' hashCode and toString. */
public final class HashUtil {
    /** One step of a hash chain: (hash + text's hash) * multiplier. */
    public static int hashStep(int hash, int multiplier, String text) {
        return (hash + text.hashCode()) * multiplier;
    }

    /** Appends the last value and the closing text, and gives the whole text. */
    public static String closeWith(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
