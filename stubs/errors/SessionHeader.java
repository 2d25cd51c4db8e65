// Stand-in for media3 exoplayer-rtsp's RtspSessionHeader: session id and timeout.
package errors;

public final class SessionHeader {
    public final String sessionId;
    public final long timeoutMs;

    public SessionHeader(String sessionId, long timeoutMs) {
        this.sessionId = sessionId;
        this.timeoutMs = timeoutMs;
    }
}
