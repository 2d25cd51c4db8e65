package state;

import app.call.CallSession;

import java.util.Map;

import kotlin.collections.ArrayDeque;

/**
 * The one call session the app holds, whether its foreground service has started, and the events
 * that no sink took, kept for drainEvents.
 */
public final class StateStore {

    public final int kind;

    public CallSession current;

    public boolean foregroundStarted;

    public final ArrayDeque<Map> events = new ArrayDeque<>();

    public StateStore(int kind) {
        this.kind = kind;
    }

    /** Whether token is the current session's token. */
    public boolean hasSession(String token) {
        return current != null && current.token.equals(token);
    }

    /** Drops the session of token; false when token is not the current session's. */
    public boolean endSession(String token) {
        if (!hasSession(token)) {
            return false;
        }
        current = null;
        foregroundStarted = false;
        return true;
    }

    public void queueEvent(Map event) {
        events.addLast(event);
    }
}
