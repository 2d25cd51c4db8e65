package app.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a stream to the end through a buffer of the given size and returns the bytes copied. */
public final class StreamCopier {
    private StreamCopier() {}

    public static long copy(InputStream input, OutputStream output, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long copied = 0;
        for (int read; (read = input.read(buffer)) >= 0; copied += read) {
            output.write(buffer, 0, read);
        }
        return copied;
    }
}
