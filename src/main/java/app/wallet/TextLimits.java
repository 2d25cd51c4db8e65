package app.wallet;

/** Length limits on trimmed text taken from legacy rows. */
public final class TextLimits {
    private TextLimits() {}

    /** True for a non-empty text of at most max characters. */
    public static boolean isWithin(int max, String text) {
        return text != null && !text.isEmpty() && text.length() <= max;
    }
}
