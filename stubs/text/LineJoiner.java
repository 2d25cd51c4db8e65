// Stand-in for media3's (Guava) Joiner.on(separator): joins a list's items with the separator.
package text;

import java.util.List;

public final class LineJoiner {
    public final String separator;
    public final int kind;

    public LineJoiner(String separator, int kind) {
        this.separator = separator;
        this.kind = kind;
    }

    public String join(List items) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            out.append(i == 0 ? "" : separator).append(items.get(i));
        }
        return out.toString();
    }
}
