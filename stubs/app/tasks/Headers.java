// Stand-in for media3 exoplayer-rtsp's RtspHeaders: header values by case-insensitive name.
package app.tasks;

import com.google.common.collect.ListMultimap;
import core.HeadersBuilder;
import java.util.List;

public final class Headers {
    public final ListMultimap<String, String> entries;

    public Headers(HeadersBuilder builder) {
        this.entries = builder.map;
    }

    /** Names are matched case-insensitively (the builder's multimap), so the name is kept as given. */
    public static String normalize(String name) {
        return name.trim();
    }

    /** The first value of the header, or null. */
    public String value(String name) {
        List<String> values = entries.get(normalize(name));
        return values.isEmpty() ? null : values.get(0);
    }

    public ListMultimap<String, String> toMultimap() {
        return entries;
    }
}
