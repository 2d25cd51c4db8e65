// Stand-in for media3 exoplayer-rtsp's RtspResponse (status, headers, body), merged with the client's message state (next CSeq, owner).
package analytics;

public final class Envelope {
    public int number;
    public final Object content;
    public final Object extra;

    public Envelope(int number, Object content, Object extra) {
        this.number = number;
        this.content = content;
        this.extra = extra;
    }
}
