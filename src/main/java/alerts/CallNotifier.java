package alerts;

import app.call.CallSessionManager;

/** Takes a session's audio route. Kind 1: sends it to Dart as a routeChanged event. */
public final class CallNotifier {

    public final int kind;

    public final Object target;

    public CallNotifier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void send(String token, String route) {
        switch (this.kind) {
            case 1:
                CallSessionManager.dispatchEvent(token, "routeChanged", route);
                return;
            default:
                throw new IllegalStateException("CallNotifier kind " + this.kind);
        }
    }
}
