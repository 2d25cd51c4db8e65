// Stand-in for the record plugin's encoder: keeps the PCM it is given.
package recorder;

import java.io.ByteArrayOutputStream;

public final class Encoder {
    public final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
    public boolean started;

    public void start() {
        started = true;
    }

    public void encode(byte[] pcm) {
        encoded.write(pcm, 0, pcm.length);
    }
}
