// Stand-in for media3 exoplayer-rtsp's RtspHeaders: header values by case-insensitive name.
package app.tasks;

import collect.ItemList;
import collect.MultiMap;
import core.HeadersBuilder;

public final class Headers {
    public final MultiMap entries;

    public Headers(HeadersBuilder builder) {
        this.entries = builder.map;
    }

    /** Names are matched case-insensitively (MultiMap), so the name is kept as given. */
    public static String normalize(String name) {
        return name.trim();
    }

    /** The first value of the header, or null. */
    public String value(String name) {
        ItemList values = entries.valuesOf(normalize(name));
        return values.isEmpty() ? null : (String) values.get(0);
    }

    public MultiMap toMultiMap() {
        return entries;
    }
}
