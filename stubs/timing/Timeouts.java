// Stand-in for a media player's bandwidth meter (media3's DefaultBandwidthMeter, not served): the process-wide
// instance, with its context and its initial estimates by network type.
package timing;

import android.content.Context;
import collect.RepairResult;
import java.util.Map;

public class Timeouts {
    public static Timeouts instance;
    /** A default estimate list, read when the class is first used. */
    public static RepairResult repair;

    public final Context context;
    public final Map<Integer, Long> initialEstimates;

    public Timeouts(Context context, Map<Integer, Long> initialEstimates) {
        this.context = context;
        this.initialEstimates = initialEstimates;
    }
}
