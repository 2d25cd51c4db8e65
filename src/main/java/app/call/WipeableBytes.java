/*
 * AutoCloseable wrapper whose close zeroes the wrapped array in place, so try-with-resources
 * clears it on exit.
 */
package app.call;

import java.util.Arrays;

public final class WipeableBytes implements AutoCloseable {
    public final byte[] bytes;

    @Override
    public final void close() {
        byte[] bytes = this.bytes;
        Arrays.fill(bytes, (byte)0);
    }

    public WipeableBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
