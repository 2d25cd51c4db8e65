// Stand-in for media3 exoplayer-rtsp's RtspRequest: a sent request, by its method id and headers.
package app.tasks;

public final class RtspRequest {
    public final int method;
    public final Headers headers;

    public RtspRequest(int method, Headers headers) {
        this.method = method;
        this.headers = headers;
    }
}
