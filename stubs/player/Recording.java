// Stand-in for the record plugin's running recording (not served): paused by a focus loss, resumed on the gain
// that follows when the loss marked it.
package player;

import java.util.concurrent.atomic.AtomicBoolean;

public class Recording {
    public final AtomicBoolean paused = new AtomicBoolean();
    public final AtomicBoolean resumed = new AtomicBoolean();
    public boolean active;
    /** Told when the recording resumes. */
    public Runnable callback;

    public boolean isActive() {
        return active;
    }

    public void resume() {
        paused.set(false);
        resumed.set(false);
        callback.run();
    }
}
