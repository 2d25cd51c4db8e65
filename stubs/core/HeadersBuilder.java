// Stand-in for media3 exoplayer-rtsp's RtspHeaders.Builder (kind 13) and the SETUP response it merged with (kind 14, its session header).
package core;

import app.tasks.Headers;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class HeadersBuilder {
    public final int kind;
    /** Values by case-insensitive name, in insertion order per name; a name keeps its first spelling. */
    public final ListMultimap<String, String> map =
            Multimaps.newListMultimap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER), ArrayList::new);
    public Object value;

    public HeadersBuilder(int kind) {
        this.kind = kind;
    }

    public HeadersBuilder(int kind, Object value) {
        this(kind);
        this.value = value;
    }

    /** The headers of a reply: CSeq, User-Agent and, when there is one, Session. */
    public HeadersBuilder(String userAgent, String sessionId, int cseq) {
        this(13);
        add("CSeq", String.valueOf(cseq));
        add("User-Agent", userAgent);
        if (sessionId != null) {
            add("Session", sessionId);
        }
    }

    /** "Name: value" lines. */
    public void addLines(List lines) {
        for (Object line : lines) {
            String text = (String) line;
            int colon = text.indexOf(':');
            add(text.substring(0, colon), text.substring(colon + 1).trim());
        }
    }

    public void add(String name, String value) {
        map.put(Headers.normalize(name), value);
    }

    public Headers build() {
        return new Headers(this);
    }
}
