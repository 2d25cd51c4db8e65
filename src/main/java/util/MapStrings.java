package util;

import java.util.Map;

public final class MapStrings {

    private MapStrings() {
    }

    /** The value under key when it is a String, else null. */
    public static String getString(String key, Map map) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : null;
    }
}
