// Stand-in for media3's analytics event carrying decoder counters (onVideoDisabled).
package analytics;

import player.Counters;

public final class CountersAction {
    public final EventTime time;
    public final Counters counters;
    public final int kind;

    public CountersAction(EventTime time, Counters counters, int kind) {
        this.time = time;
        this.counters = counters;
        this.kind = kind;
    }
}
