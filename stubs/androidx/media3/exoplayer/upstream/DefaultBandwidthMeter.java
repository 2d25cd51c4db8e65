// Stand-in for media3's DefaultBandwidthMeter (not served): the process-wide instance, with its context and its initial
// estimates by network type.
package androidx.media3.exoplayer.upstream;

import android.content.Context;
import com.google.common.collect.ImmutableList;
import java.util.Map;

public class DefaultBandwidthMeter {
    public static DefaultBandwidthMeter singletonInstance;
    /** A default initial bitrate estimate list, read when the class is first used. */
    public static ImmutableList<Long> defaultInitialBitrateEstimates;

    public final Context context;
    public final Map<Integer, Long> initialEstimates;

    public DefaultBandwidthMeter(Context context, Map<Integer, Long> initialEstimates) {
        this.context = context;
        this.initialEstimates = initialEstimates;
    }
}
