// Stand-in for the Flutter engine's BinaryMessenger (the engine is the host and is not here): messages pass
// in process as objects, in the envelopes the engine's codecs would write (see MethodChannel).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    /** The engine's background queue for a channel's handler; in process every handler runs where it is called. */
    interface TaskQueue {
    }

    interface BinaryReply {
        void reply(Object reply);
    }

    /** Sends a message from the app to the Dart side. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the app's handler of the messages that the Dart side sends on this channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
