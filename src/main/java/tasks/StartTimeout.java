package tasks;

import app.call.CallSessionManager;

import com.zenlavia.app.MainActivity;

import java.util.List;

/**
 * Fails a start that the service has not confirmed in time: while the same callbacks still wait
 * for token, "failed" is sent and the call ends, which answers them false.
 */
public final class StartTimeout implements Runnable {

    public final String token;

    public final List callbacks;

    public final MainActivity activity;

    public final int kind;

    public StartTimeout(String token, List callbacks, MainActivity activity, int kind) {
        this.token = token;
        this.callbacks = callbacks;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (CallSessionManager.pendingCallbacks.get(this.token) != this.callbacks) {
            return;
        }
        CallSessionManager.pendingTimeouts.remove(this.token);
        CallSessionManager.dispatchEvent(this.token, "failed", null);
        CallSessionManager.endCall(this.activity, this.token);
    }
}
