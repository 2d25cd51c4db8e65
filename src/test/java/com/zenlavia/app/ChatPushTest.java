/*
 * Tests of incoming pushes: each test broadcasts an intent with the RECEIVE action and string
 * extras, then checks the notifications posted, the badge count kept in zenlavia_launcher_badge,
 * and the call alert. Before each test the process list is set empty, so the app is treated as in
 * the background, and a test switches to foreground by listing its own process as
 * IMPORTANCE_FOREGROUND. Muting comes from flutter.muteNoti in FlutterSharedPreferences, and an
 * active call from CallSessionManager's static state, which endCalls ends after each test.
 */
package com.zenlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import app.call.CallSessionManager;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void inBackground() {
        // With no running process listed, the app counts as being in the background.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of());
    }

    @After
    public void endCalls() {
        if (CallSessionManager.stateStore.current != null) {
            CallSessionManager.endCall(app, CallSessionManager.stateStore.current.token);
        }
    }

    /**
     * Extras come as key-value pairs; runUntil with a zero timeout runs the receiver's looper and
     * service work once before the checks.
     */
    private void push(String... keyValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            extras.putString(keyValues[i], keyValues[i + 1]);
        }
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras));
        Dart.runUntil(() -> false, 0);
    }

    /**
     * The count is 0 when nothing is stored.
     */
    private int badge() {
        return app.getSharedPreferences("zenlavia_launcher_badge", Context.MODE_PRIVATE).getInt("count", 0);
    }

    @Test
    public void chatPushInTheBackgroundPostsOneNotificationAndCountsTheBadge() {
        push("google.message_id", "m1", "from", "123", "type", "chat", "title", "Bob", "body", "hi", "eventId", "e1");
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("zenlavia_notification_channel_id", posted.get(0).getChannelId());
        assertEquals("hi", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Bundle launch = shadowOf(posted.get(0).contentIntent).getSavedIntent().getExtras();
        assertEquals("e1", launch.getString("eventId"));
        assertEquals("chat", launch.getString("type"));
        assertTrue(launch.getBoolean("from_chat_push"));
        // The launch intent keeps the push's own fields and the from_chat_push flag, but not the
        // transport keys google.message_id and from.
        assertFalse(launch.containsKey("google.message_id") || launch.containsKey("from"));
        assertEquals(1, badge());
    }

    @Test
    public void mutedPushesChangeNothingAndForegroundOnesOnlyCount() {
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putBoolean("flutter.muteNoti", true).commit();
        push("type", "chat", "body", "hi");
        // A muted push leaves the badge unchanged; clearing the file below unmutes it for the
        // foreground case.
        assertEquals(0, badge());
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().clear().commit();

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        push("type", "chat", "body", "hi");
        assertEquals(1, badge());
        // In the foreground a chat push adds to the badge but posts nothing.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void negativeStoredCountRestartsFromOne() {
        app.getSharedPreferences("zenlavia_launcher_badge", Context.MODE_PRIVATE).edit().putInt("count", -3).commit();
        push("type", "other", "body", "hi");
        // A push of another type leaves even a negative count as it is.
        assertEquals(-3, badge());
        push("type", "chat", "body", "hi");
        // A chat push restarts a negative count at 1, not -2.
        assertEquals(1, badge());
    }

    @Test
    public void callAlertOnlyWhileNotExpiredAndNoCallIsActive() {
        // expiresAt is in epoch milliseconds; one already past posts nothing.
        push("type", "call", "body", "Alice calls", "expiresAt", String.valueOf(System.currentTimeMillis() - 1));
        assertEquals(0, shadowOf(notifications).size());

        push("type", "call", "body", "Alice calls", "expiresAt", String.valueOf(System.currentTimeMillis() + 120_000));
        Notification alert = shadowOf(notifications).getNotification(9043);
        assertEquals("zenlavia_call_alerts", alert.getChannelId());
        // The alert times out after 45 seconds even though its expiry is 120 seconds away.
        assertEquals(45_000, alert.getTimeoutAfter());
        assertEquals(Notification.CATEGORY_CALL, alert.category);
        // Clearing here makes the final count measure only the last push.
        notifications.cancelAll();

        Dart dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
        Map<String, Object> ringing = new java.util.LinkedHashMap<>(Map.of("token", "123e4567-e89b-42d3-a456-426614174000", "incoming", true,
                "video", false, "connected", false, "muted", false, "title", "Alice", "body", "Ringing"));
        ringing.put("endLabel", "End");
        ringing.put("returnLabel", "Return");
        assertEquals(true, dart.invoke("io.zenlavia/call_runtime", "start", ringing));
        // The process list is set back to empty after the activity is built, so the last push is
        // treated as from the background and only the ringing call holds back its alert.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of());
        push("type", "call", "body", "Alice calls");
        assertEquals(0, shadowOf(notifications).size());
    }
}
