// Stand-in for a media3 analytics listener event (R8 lambda group, by kind).
package analytics;

public final class EventAction {
    public final int kind;

    public EventAction(int kind) {
        this.kind = kind;
    }
}
