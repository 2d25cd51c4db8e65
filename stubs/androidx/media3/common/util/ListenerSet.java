// Stand-in for media3's ListenerSet (ExoPlayer, not served): sends an event to each listener at once.
package androidx.media3.common.util;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerSet<T> {
    public interface Event<T> {
        void invoke(T listener);
    }

    public final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void sendEvent(int eventFlag, Event<T> event) {
        for (T listener : listeners) {
            event.invoke(listener);
        }
    }
}
