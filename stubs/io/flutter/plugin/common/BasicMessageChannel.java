// Stand-in for the Flutter engine's BasicMessageChannel (the engine is the host and is not here): the codec is
// kept for the callers' sake; in process the message objects pass as they are.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    public interface Reply<T> {
        void reply(T reply);
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec, BinaryMessenger.TaskQueue taskQueue) {
        this(messenger, name, codec);
    }

    @SuppressWarnings("unchecked")
    public void setMessageHandler(MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null
                : (message, reply) -> {
                    // As the engine does: a handler that throws is logged, and the sender gets null.
                    try {
                        handler.onMessage((T) message, reply::reply);
                    } catch (RuntimeException e) {
                        android.util.Log.e("BasicMessageChannel#" + name, "Failed to handle message", e);
                        reply.reply(null);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    public void send(T message, Reply<T> callback) {
        messenger.send(name, message, callback == null ? null : reply -> callback.reply((T) reply));
    }
}
