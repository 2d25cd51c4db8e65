package audio;

import alerts.CallNotifier;

import android.content.Context;

import app.call.AudioRouteMonitor;

import routing.MainThreadExecutor;

/** Holds at most one audio route monitor, for the token of the current call. */
public final class AudioRouteController {

    public final Context context;

    public final MainThreadExecutor executor;

    public final CallNotifier notifier;

    public boolean released;

    public String currentToken;

    public AudioRouteMonitor monitor;

    public AudioRouteController(Context context, MainThreadExecutor executor, CallNotifier notifier) {
        this.context = context;
        this.executor = executor;
        this.notifier = notifier;
    }

    /** Unregisters the monitor and forgets its token, so that the next start builds a new one. */
    public void stopMonitor() {
        AudioRouteMonitor current = this.monitor;
        if (current != null) {
            if (current.listenerRegistered) {
                try {
                    current.audioManager.removeOnCommunicationDeviceChangedListener(current.listener);
                } catch (Throwable t) {
                    // the listener may already be gone
                }
                current.listenerRegistered = false;
            }
            current.notified = true;
        }
        this.monitor = null;
        this.currentToken = null;
    }
}
