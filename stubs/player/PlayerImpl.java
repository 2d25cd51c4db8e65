// Stand-in for media3's ExoPlayerImpl: the fields renderer events set, its listener set and its analytics collector.
package player;

import analytics.EventCollector;
import java.util.ArrayList;
import java.util.List;
import media.TrackFormat;
import media.VideoSize;

public final class PlayerImpl {
    /** media3's ListenerSet: events queued by their Player event id. */
    public static final class Events {
        public final List<Object[]> queued = new ArrayList<>();

        public void queueEvent(int eventId, Object event) {
            queued.add(new Object[] {eventId, event});
        }
    }

    public final Events listeners = new Events();
    public final List<Object> listenerSet = new ArrayList<>();
    public final EventCollector analytics = new EventCollector();
    public VideoSize videoSize;
    public TrackFormat currentFormat;
}
