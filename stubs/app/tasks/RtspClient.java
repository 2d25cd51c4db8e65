// Stand-in for media3 exoplayer-rtsp's RtspClient: the session state that DispatchTask kind 0 reads and sets.
package app.tasks;

import analytics.Envelope;
import android.net.Uri;
import auth.Credentials;
import java.util.HashMap;
import java.util.Map;

public class RtspClient {
    public interface Listener {
        void onSessionError(String message, Throwable cause);
    }

    /** Sends the session's requests again: from a new URI after a redirect, or with credentials after a 401. */
    public static final class Sender {
        public Uri restartedAt;
        public String restartSession;
        public int retries;

        /**
         * Only stores the URI and session id, and retry only counts; nothing is sent again, unlike
         * media3's message sender, which resends the request.
         */
        public void restart(Uri uri, String sessionId) {
            restartedAt = uri;
            restartSession = sessionId;
        }

        public void retry() {
            retries++;
        }
    }

    public final Map<Integer, Object> pending = new HashMap<>();
    public final Sender sender = new Sender();
    public final Envelope messageState = new Envelope(0, null, this);
    public int state;
    public Listener listener;
    public Uri uri;
    public Credentials credentials;
    public boolean authRetried;
    public MessageUtil.Challenge challenge;
    public String sessionId;
    public String userAgent;
    public MessageWriter output;
    public Exception failure;

    public static Map<Integer, Object> pendingRequests(RtspClient client) {
        return client.pending;
    }

    public static void fail(RtspClient client, Exception e) {
        client.failure = e;
        if (client.listener != null) {
            client.listener.onSessionError(e.getMessage(), e);
        }
    }

    public static Uri uriOf(RtspClient client) {
        return client.uri;
    }

    public static Sender senderOf(RtspClient client) {
        return client.sender;
    }
}
