// Stand-in for media3's DefaultAnalyticsCollector: keeps each reported (EventTime, event id, action).
package analytics;

import java.util.ArrayList;
import java.util.List;
import playback.PeriodId;

public final class EventCollector {
    /** media3's MediaPeriodQueueTracker: the period being read. */
    public static final class Queue {
        public Object readingPeriod;
    }

    public final Queue queue = new Queue();
    public final List<Object[]> reported = new ArrayList<>();

    public void report(EventTime time, int eventId, Object action) {
        reported.add(new Object[] {time, eventId, action});
    }

    public EventTime currentTime() {
        return new EventTime(null);
    }

    public EventTime timeFor(PeriodId period) {
        return new EventTime(period);
    }
}
