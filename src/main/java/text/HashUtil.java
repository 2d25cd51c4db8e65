package text;

/** Joins two strings. */
public final class HashUtil {
    private HashUtil() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
