/*
 * Tests of the call runtime channel: start, stop, getState and drainEvents, plus the events the
 * app sends to Dart as onEvent calls. launch grants the microphone and builds MainActivity before
 * each test. endCalls ends any call still held in CallSessionManager's static state after each
 * test, runs one round of work and clears the pending events, because that state outlives a test.
 * The ongoing call notification is read by its id, 9052.
 */
package com.zenlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import app.call.CallSessionManager;
import io.flutter.plugin.common.MethodCall;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallRuntimeTest {
    private static final String CHANNEL = "io.zenlavia/call_runtime";
    /**
     * The token is in UUID form with 4 in the version position; the one rejected in
     * startRejectsBadCallsAndASecondToken differs only by having 1 there.
     */
    private static final String TOKEN = "123e4567-e89b-42d3-a456-426614174000";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private Dart dart;

    @Before
    public void launch() {
        // A connected start needs this permission; startRejectsBadCallsAndASecondToken shows it
        // fails once the permission is denied.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new Dart(controller.get());
    }

    @After
    public void endCalls() {
        if (CallSessionManager.stateStore.current != null) {
            CallSessionManager.endCall(app, CallSessionManager.stateStore.current.token);
        }
        // A zero timeout makes runUntil idle the looper and run the services once and then return.
        Dart.runUntil(() -> false, 0);
        CallSessionManager.stateStore.events.clear();
    }

    /**
     * These are all the keys start accepts: adding an unknown one such as "avatar" makes start
     * answer false.
     */
    private static Map<String, Object> call(String token, boolean incoming, boolean connected) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("token", token);
        args.put("incoming", incoming);
        args.put("video", false);
        args.put("connected", connected);
        args.put("muted", false);
        args.put("title", "Alice");
        args.put("body", "Ongoing call");
        args.put("endLabel", "End");
        args.put("returnLabel", "Return");
        return args;
    }

    /**
     * Every message on this channel must be an onEvent call; the list keeps the event maps in the
     * order they were sent.
     */
    private List<Object> events() {
        List<Object> events = new ArrayList<>();
        for (Object message : dart.receivedOn(CHANNEL)) {
            assertEquals("onEvent", ((MethodCall) message).method);
            events.add(((MethodCall) message).arguments);
        }
        return events;
    }

    /**
     * This is null once the call's notification has been removed.
     */
    private Notification ongoing() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(9052);
    }

    @Test
    public void startedCallRunsInItsServiceUntilStopped() {
        assertEquals(true, dart.invoke(CHANNEL, "start", call(TOKEN, false, true)));
        assertEquals("Alice", ongoing().extras.getString(Notification.EXTRA_TITLE));
        Map<?, ?> state = (Map<?, ?>) dart.invoke(CHANNEL, "getState", null);
        assertEquals(true, state.get("active"));
        assertEquals(TOKEN, state.get("token"));
        assertEquals(true, state.get("foregroundStarted"));
        // The only event after a connected start is routeChanged, with route "unknown".
        assertEquals(List.of(Map.of("token", TOKEN, "type", "routeChanged", "route", "unknown")), events());

        assertEquals(true, dart.invoke(CHANNEL, "stop", Map.of("token", TOKEN)));
        assertNull(ongoing());
        assertEquals(false, ((Map<?, ?>) dart.invoke(CHANNEL, "getState", null)).get("active"));
        // A second stop for the same token answers false, since no call is active any more.
        assertEquals(false, dart.invoke(CHANNEL, "stop", Map.of("token", TOKEN)));
    }

    @Test
    public void startRejectsBadCallsAndASecondToken() {
        assertEquals(false, dart.invoke(CHANNEL, "start", call("123e4567-e89b-12d3-a456-426614174000", false, true)));
        Map<String, Object> unknownKey = call(TOKEN, false, true);
        unknownKey.put("avatar", "x");
        assertEquals(false, dart.invoke(CHANNEL, "start", unknownKey));

        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(false, dart.invoke(CHANNEL, "start", call(TOKEN, false, true)));
        // A ringing incoming call needs neither the service nor the microphone yet.
        assertEquals(true, dart.invoke(CHANNEL, "start", call(TOKEN, true, false)));
        // This token is well formed but is refused because another call is active, and getState
        // still reports the first token.
        assertEquals(false, dart.invoke(CHANNEL, "start", call("9b2f6c1e-3a4d-4e5f-8a7b-0c1d2e3f4a5b", true, false)));
        assertEquals(TOKEN, ((Map<?, ?>) dart.invoke(CHANNEL, "getState", null)).get("token"));
    }

    @Test
    public void startThatTheServiceDoesNotConfirmFailsAfterFourSeconds() {
        AtomicReference<Object> reply = new AtomicReference<>();
        // The message is sent directly so that the test does not wait for the reply; idleFor moves
        // only the main looper's clock and never runs the services, so the service never confirms.
        dart.executor.handleMessageFromDart(CHANNEL, new MethodCall("start", call(TOKEN, false, true)), reply::set);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(reply.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // At 4000 ms StartTimeout sends "failed" and ends the call, which answers the waiting
        // start false.
        assertEquals(List.of(false), reply.get());
        assertEquals(Map.of("token", TOKEN, "type", "failed"), events().get(1));
        assertNull(CallSessionManager.stateStore.current);
    }

    @Test
    public void returnAndEndFromTheNotificationReachDart() throws Exception {
        assertEquals(true, dart.invoke(CHANNEL, "start", call(TOKEN, false, true)));
        // The RETURN intent with the token extra gives a "return" event, and the notification's
        // second action gives "end".
        controller.newIntent(new Intent("io.zenlavia.call_runtime.RETURN").putExtra("call_runtime_token", TOKEN));
        ongoing().actions[1].actionIntent.send();
        Dart.runUntil(() -> false, 0);
        // subList(1, 3) skips the event sent at start.
        assertEquals(List.of(Map.of("token", TOKEN, "type", "return"), Map.of("token", TOKEN, "type", "end")), events().subList(1, 3));
        assertNull(ongoing());
        assertNull(CallSessionManager.stateStore.current);
    }

    @Test
    public void eventsWithNoEngineWaitAndAreDrainedOnce() throws Exception {
        assertEquals(true, dart.invoke(CHANNEL, "start", call(TOKEN, false, true)));
        Notification notification = ongoing();
        // With the activity destroyed there is no engine, so the end event is held back.
        controller.pause().stop().destroy();
        notification.actions[1].actionIntent.send();
        Dart.runUntil(() -> false, 0);

        Dart next = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A new activity's drainEvents hands the held event over once; the second drain is empty.
        assertEquals(List.of(Map.of("token", TOKEN, "type", "end")), next.invoke(CHANNEL, "drainEvents", null));
        assertEquals(List.of(), next.invoke(CHANNEL, "drainEvents", null));
    }
}
