// Stand-in for media3 exoplayer-rtsp's SessionDescriptionParser: an SDP body as its "type=value" lines.
package app.tasks;

import collect.ItemList;
import java.util.Arrays;
import media.ParseFailure;

public final class DescriptionParser {
    public static ItemList parse(String sdp) {
        if (sdp == null || !sdp.startsWith("v=")) {
            throw ParseFailure.malformed("SDP does not start with v=", null);
        }
        ItemList lines = new ItemList();
        lines.addAll(Arrays.asList(sdp.split("\r?\n")));
        return lines;
    }
}
