// Stand-in for datatransport's transport (TransportImpl) as Crashlytics holds it: its base context.
package transport;

public final class SendTarget {
    public final Destination base;

    public SendTarget(Destination base) {
        this.base = base;
    }
}
