// Stand-in for media3's Util: formatInvariant (String.format in Locale.US) and a static read that only loads the class.
package util;

import java.util.Locale;

public final class Texts {
    public static String label = "Texts";

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
