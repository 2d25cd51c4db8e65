// Stand-in for datatransport's TransportContext: a backend name and a priority.
package transport;

import levels.Priority;

public final class Destination {
    public final String backend;
    public final Priority priority;

    public Destination(String backend, Priority priority) {
        this.backend = backend;
        this.priority = priority;
    }

    public Destination withPriority(Priority priority) {
        return new Destination(backend, priority);
    }
}
