// Stand-in for media3's DecoderCounters.
package player;

public final class Counters {
    public int renderedOutputBufferCount;
}
