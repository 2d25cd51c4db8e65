// Stand-in for datatransport's TransportRuntime: its upload scheduler keeps each (context, attempt) it is asked to upload.
package transport;

import java.util.ArrayList;
import java.util.List;

public final class TransportRuntime {
    public static final class Scheduler {
        public final List<Object[]> scheduled = new ArrayList<>();

        public void schedule(Destination destination, int attempt) {
            scheduled.add(new Object[] {destination, attempt});
        }
    }

    private static final TransportRuntime INSTANCE = new TransportRuntime();
    public final Scheduler scheduler = new Scheduler();

    public static TransportRuntime instance() {
        return INSTANCE;
    }
}
