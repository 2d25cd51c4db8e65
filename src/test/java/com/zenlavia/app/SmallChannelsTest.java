/*
 * Exercises the small channels MainActivity registers, each through its real registration, then
 * some of their error paths. start builds a fresh activity and a Dart harness before each test.
 * Each test calls a method by channel name and checks the answer against the state Robolectric
 * shadows expose, such as notifications, started intents, window flags and the clipboard. Start
 * helpers plant signing certificates and an APK where a test needs them.
 */
package com.zenlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The small channels (NativeMethodHandler), each through MainActivity's registration, then their error paths. */
@RunWith(RobolectricTestRunner.class)
public class SmallChannelsTest {
    /**
     * Only the SHA-256 of this signer's bytes is ever compared.
     */
    private static final Signature SIGNER = new Signature("308201a2308201");
    private MainActivity activity;
    private Dart dart;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity);
    }

    private static String sha256(Signature signature) throws Exception {
        // The lowercase hex SHA-256 of the certificate bytes, the form the channels are expected
        // to answer.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()));
    }

    @Test
    public void badgeIsTheLargerOfStoredCountAndChatNotifications() {
        assertEquals(true, dart.invoke("io.zenlavia/badge", "updateBadge", Map.of("count", 1)));
        assertEquals(1, dart.invoke("io.zenlavia/badge", "getBadge", null));
        NotificationManager shade = activity.getSystemService(NotificationManager.class);
        // Two notifications go to the chat channel and one to the call-alert channel. The badge
        // becomes 2, the larger of the stored 1 and the 2 chat notifications, so the call alert is
        // not counted.
        for (int id = 1; id <= 2; id++) {
            shade.notify(id, new Notification.Builder(activity, "zenlavia_notification_channel_id").build());
        }
        shade.notify(3, new Notification.Builder(activity, "zenlavia_call_alerts").build());
        assertEquals(2, dart.invoke("io.zenlavia/badge", "getBadge", null));
        // A negative count is stored as 0.
        dart.invoke("io.zenlavia/badge", "updateBadge", Map.of("count", -4));
        assertEquals(0, activity.getSharedPreferences("zenlavia_launcher_badge", Context.MODE_PRIVATE).getInt("count", -1));
    }

    @Test
    public void securityAnswersTheSigningCertificateDigest() throws Exception {
        // Before any signer is given, the check answers success false.
        assertEquals(false, ((Map<?, ?>) dart.invoke("io.zenlavia/security", "verifyAPKSignature", null)).get("success"));
        Start.giveSigners(SIGNER);
        assertEquals(Map.of("success", true, "sha256", sha256(SIGNER)), dart.invoke("io.zenlavia/security", "verifyAPKSignature", null));
        assertNull(dart.invoke("io.zenlavia/security", "verifyAppIntegrity", null));
    }

    @Test
    public void pendingOpenOfAChatPushIsAnsweredOnce() {
        // A chat-push intent leaves its roomId pending, and it is answered only once. An intent of
        // type call leaves nothing pending.
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("roomId", "r42").putExtra("from_chat_push", true));
        assertEquals(Map.of("roomId", "r42"), dart.invoke("io.zenlavia/pending_open", "consumePendingOpen", null));
        assertNull(dart.invoke("io.zenlavia/pending_open", "consumePendingOpen", null));
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("type", "call"));
        assertNull(dart.invoke("io.zenlavia/pending_open", "consumePendingOpen", null));
    }

    @Test
    public void settingsOpenTheNotificationScreen() {
        assertEquals(true, dart.invoke("io.zenlavia/settings", "openNotificationSettings", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(activity.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void vendorAutoStartScreenThatCannotOpenFallsBackToAppSettings() {
        ShadowBuild.setManufacturer("Xiaomi");
        // With activity checking on, starting an intent that no activity resolves fails. The
        // vendor screen therefore cannot open and the call answers false. Once the app-details
        // screen resolves, the call falls back to it and answers true.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, dart.invoke("io.zenlavia/settings", "openAutoStartSettings", null));
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(details, new ResolveInfo());
        assertEquals(true, dart.invoke("io.zenlavia/settings", "openAutoStartSettings", null));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void inspectApkAnswersArchiveAndInstalledPackagesOnlyInsideTheCache() throws Exception {
        Start.giveSigners(SIGNER);
        // Plants an APK in the cache for the given package, with version 7, signed by SIGNER.
        String path = Start.giveApk("updates/next.apk", "com.zenlavia.app", 7, SIGNER);
        Map<?, ?> answer = (Map<?, ?>) dart.invoke("io.zenlavia/apk_inspect", "inspectApk", Map.of("path", path));
        assertEquals("com.zenlavia.app", answer.get("archivePackageName"));
        // The version code is answered as a Long.
        assertEquals(7L, answer.get("archiveVersionCode"));
        assertEquals(activity.getPackageName(), answer.get("installedPackageName"));
        assertEquals(List.of(sha256(SIGNER)), answer.get("archiveCurrentSigners"));
        assertEquals(answer.get("archiveCurrentSigners"), answer.get("installedCurrentSigners"));

        File outside = new File(activity.getFilesDir(), "next.apk");
        Files.write(outside.toPath(), new byte[] {'P', 'K'});
        // The path resolves through ".." to a real file outside the cache and is rejected. So is
        // the cache directory itself. A file inside the cache that is not an APK reaches parsing
        // and fails there.
        String escape = activity.getCacheDir() + "/../files/next.apk";
        assertEquals("APK_PATH_REJECTED", dart.call("io.zenlavia/apk_inspect", "inspectApk", Map.of("path", escape)).get(0));
        assertEquals("APK_PATH_REJECTED", dart.call("io.zenlavia/apk_inspect", "inspectApk", Map.of("path", activity.getCacheDir().getPath())).get(0));
        File notAnApk = new File(activity.getCacheDir(), "broken.apk");
        Files.write(notAnApk.toPath(), new byte[] {1, 2, 3});
        assertEquals("APK_PARSE_FAILED", dart.call("io.zenlavia/apk_inspect", "inspectApk", Map.of("path", notAnApk.getPath())).get(0));
    }

    @Test
    public void disablingScreenCaptureSetsTheSecureFlagAndEnablingClearsIt() {
        dart.invoke("io.zenlavia/screen_capture", "disableScreenCapture", null);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        dart.invoke("io.zenlavia/screen_capture", "enableScreenCapture", null);
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void clipboardWritesReleasesAndRefusesMissingText() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // writeOwned places the text. writePlain without text fails with INVALID_ARGUMENT and
        // leaves the clip unchanged. releaseOwned then clears the clip, after which paste answers
        // null.
        assertEquals(true, dart.invoke("io.zenlavia/clipboard", "writeOwned", Map.of("text", "0xabc")));
        assertEquals("0xabc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("INVALID_ARGUMENT", dart.call("io.zenlavia/clipboard", "writePlain", Map.of()).get(0));
        assertEquals("0xabc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dart.invoke("io.zenlavia/clipboard", "releaseOwned", null);
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(dart.call("io.zenlavia/clipboard", "paste", null));
    }

    @Test
    public void walletConnectProjectIdComesFromTheManifest() {
        // With this test's manifest, the project id reads as an empty string.
        assertEquals("", dart.invoke("io.zenlavia/wallet_connect", "getWcProjectId", null));
    }
}
