// Stand-in for the record plugin's recorder thread state (RecordThread): its config, flags, listener and encoder factory.
package capture;

import android.media.MediaFormat;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Pair;
import record.AudioSource;
import record.RecordState;
import recorder.Encoder;

public class RecordingTask {
    public interface Factory {
        Pair create(Object config, RecordingTask task);
    }

    /** The recorder's state stream: keeps the last state. */
    public static final class StateSink {
        public RecordState state;

        public void update(RecordState state) {
            this.state = state;
        }
    }

    /** The recorder's listener: its state stream and its errors. */
    public static final class Listener {
        public final StateSink stateSink = new StateSink();
        public Exception error;

        public void onError(Exception e) {
            error = e;
        }
    }

    public final Object config;
    public final Listener listener = new Listener();
    public final AtomicBoolean paused = new AtomicBoolean();
    public final Semaphore resumeSignal = new Semaphore(0);
    public final AtomicBoolean running = new AtomicBoolean(true);
    public Object pauseRequest;
    public AudioSource activeSource;

    public RecordingTask(Object config) {
        this.config = config;
    }

    public Factory factory() {
        return (config, task) -> new Pair(new Encoder(), new MediaFormat());
    }

    public void onStarted() {
    }

    public boolean isRunning() {
        return running.get();
    }

    public void release(AudioSource source, Encoder encoder) {
        running.set(false);
    }
}
