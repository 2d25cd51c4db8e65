// Stand-in for the record plugin's encoded sample: its bytes.
package recorder;

public final class Chunk {
    public final byte[] bytes;

    public Chunk(byte[] bytes) {
        this.bytes = bytes;
    }
}
