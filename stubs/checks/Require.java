// Stand-in for media3's Assertions: checkArgument and checkNotNull.
package checks;

public final class Require {
    public static void isTrue(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T notNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
