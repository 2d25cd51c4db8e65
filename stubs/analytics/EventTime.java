// Stand-in for media3's AnalyticsListener.EventTime: the period an event belongs to.
package analytics;

import playback.PeriodId;

public final class EventTime {
    public final PeriodId period;

    public EventTime(PeriodId period) {
        this.period = period;
    }
}
