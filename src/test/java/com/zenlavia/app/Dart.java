package com.zenlavia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Plays the Dart side on MainActivity's engine: sends as Dart would and keeps what the app sends to Dart. */
public final class Dart {
    /** What the app sent to the Dart side, as [channel, message] pairs. */
    public final List<Object[]> received = Collections.synchronizedList(new ArrayList<>());
    public final DartExecutor executor;

    public Dart(MainActivity activity) {
        executor = activity.getFlutterEngine().getDartExecutor();
        executor.dartSide = (channel, message, reply) -> {
            received.add(new Object[] {channel, message});
            if (reply != null) {
                reply.reply(null);
            }
        };
    }

    /** Sends a message and runs the main looper and the app's threads until the reply comes: the raw envelope. */
    public Object send(String channel, Object message) {
        AtomicReference<Object[]> reply = new AtomicReference<>();
        executor.handleMessageFromDart(channel, message, value -> reply.set(new Object[] {value}));
        runUntil(() -> reply.get() != null, 30_000);
        if (reply.get() == null) {
            throw new AssertionError("no reply on " + channel);
        }
        return reply.get()[0];
    }

    /** A method call: its envelope, a one-element list on success, [code, message, details] on error, null if not implemented. */
    public List<?> call(String channel, String method, Object arguments) {
        return (List<?>) send(channel, new MethodCall(method, arguments));
    }

    /** A method call that must succeed: its value. */
    public Object invoke(String channel, String method, Object arguments) {
        List<?> envelope = call(channel, method, arguments);
        if (envelope == null || envelope.size() != 1) {
            throw new AssertionError(method + " answered " + envelope);
        }
        return envelope.get(0);
    }

    /** The messages the app sent on a channel so far. */
    public List<Object> receivedOn(String channel) {
        List<Object> out = new ArrayList<>();
        synchronized (received) {
            for (Object[] pair : received) {
                if (channel.equals(pair[0])) {
                    out.add(pair[1]);
                }
            }
        }
        return out;
    }

    public static void runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Services.run();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
