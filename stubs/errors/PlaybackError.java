// Stand-in for media3 exoplayer-rtsp's RtspPlaybackException.
package errors;

public class PlaybackError extends Exception {
    public PlaybackError(String message) {
        super(message);
    }

    public PlaybackError(Throwable cause) {
        super(cause);
    }
}
