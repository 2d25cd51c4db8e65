// Stand-in for media3 exoplayer-rtsp's RtspSessionTiming: the NPT range of a PLAY response, in milliseconds.
package app.tasks;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import media.ParseFailure;

public final class SessionTiming {
    public static final SessionTiming DEFAULT = new SessionTiming(0, -1);
    public final long startMs;
    public final long stopMs;

    public SessionTiming(long startMs, long stopMs) {
        this.startMs = startMs;
        this.stopMs = stopMs;
    }

    /** "npt=start-[stop]", start may be "now"; a missing stop is -1. */
    public static SessionTiming parse(String range) {
        Matcher m = Pattern.compile("npt=(now|[\\d.]+)-([\\d.]*)").matcher(range.trim());
        if (!m.matches()) {
            throw ParseFailure.malformed("Invalid Range " + range, null);
        }
        long start = m.group(1).equals("now") ? 0 : (long) (Double.parseDouble(m.group(1)) * 1000);
        return new SessionTiming(start, m.group(2).isEmpty() ? -1 : (long) (Double.parseDouble(m.group(2)) * 1000));
    }
}
