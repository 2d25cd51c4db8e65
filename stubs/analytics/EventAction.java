// Stand-in for a media3 analytics listener event (one class for several events, by kind).
package analytics;

public final class EventAction {
    public final int kind;

    public EventAction(int kind) {
        this.kind = kind;
    }
}
