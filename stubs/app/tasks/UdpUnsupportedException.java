// Stand-in for media3 exoplayer-rtsp's RtspUdpUnsupportedTransportException.
package app.tasks;

import errors.PlaybackError;

public final class UdpUnsupportedException extends PlaybackError {
    public UdpUnsupportedException(String message) {
        super(message);
    }
}
