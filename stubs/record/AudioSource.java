// Stand-in for the record plugin's PCM reader over AudioRecord (the microphone is a device: it reads silence here).
package record;

import android.media.MediaFormat;

public final class AudioSource {
    /** The AudioRecord it reads from. */
    public static final class Recorder {
        public boolean recording;

        public void startRecording() {
            recording = true;
        }
    }

    public final Object config;
    public final MediaFormat format;
    public final Recorder recorder = new Recorder();

    public AudioSource(Object config, MediaFormat format) {
        this.config = config;
        this.format = format;
    }

    public byte[] read() {
        return new byte[1024];
    }
}
