// Stand-in for media3 exoplayer-rtsp's RtspMessageChannel sender: writes serialized RTSP messages to the socket stream.
package app.tasks;

import events.CallbackHolder;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class MessageWriter {
    public static final class Connection {
        public boolean closed;
        public CallbackHolder callbacks = new CallbackHolder(this);
    }

    public final OutputStream output;
    public final Connection connection = new Connection();

    public MessageWriter(OutputStream output) {
        this.output = output;
    }

    /** Joins the message lines and writes them as the sender thread does (DispatchTask kind 1). */
    @SuppressWarnings("unchecked")
    public void send(List lines) {
        new DispatchTask(1, this, String.join(MessageUtil.LINE_BREAK, lines).getBytes(StandardCharsets.UTF_8)).run();
    }
}
