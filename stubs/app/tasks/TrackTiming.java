// Stand-in for media3 exoplayer-rtsp's RtspTrackTiming: one track's entry of an RTP-Info header.
package app.tasks;

import android.net.Uri;
import com.google.common.collect.ImmutableList;
import media.ParseFailure;

public final class TrackTiming {
    public final Uri uri;
    public final String info;

    public TrackTiming(Uri uri, String info) {
        this.uri = uri;
        this.info = info;
    }

    /** One entry per comma-separated track; each must name its url (relative ones resolve against base). */
    public static ImmutableList<TrackTiming> parseAll(Uri base, String rtpInfo) {
        ImmutableList.Builder<TrackTiming> timings = ImmutableList.builder();
        for (String track : rtpInfo.split(",")) {
            String url = null;
            for (String field : track.trim().split(";")) {
                if (field.startsWith("url=")) {
                    url = field.substring(4);
                }
            }
            if (url == null) {
                throw ParseFailure.malformed("RTP-Info without url: " + track, null);
            }
            timings.add(new TrackTiming(Uri.parse(url.contains("://") ? url : base + "/" + url), track.trim()));
        }
        return timings.build();
    }
}
