// Stand-in for media3 exoplayer-rtsp's SessionDescriptionParser: an SDP body as its "type=value" lines.
package app.tasks;

import com.google.common.collect.ImmutableList;
import media.ParseFailure;

public final class DescriptionParser {
    public static ImmutableList<String> parse(String sdp) {
        if (sdp == null || !sdp.startsWith("v=")) {
            throw ParseFailure.malformed("SDP does not start with v=", null);
        }
        return ImmutableList.copyOf(sdp.split("\r?\n"));
    }
}
