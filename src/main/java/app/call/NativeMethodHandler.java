/*
 * Answers Flutter method-channel calls for a host activity. The integer given to the constructor
 * decides which group of method names a handler instance serves: the app badge, its own signing
 * certificate, a pending open request, vendor autostart or notification settings screens, checking
 * a cached APK, screen capture, the clipboard, or a manifest project-id lookup. Each branch
 * replies once through the result with success, error or notImplemented, then returns. Unknown
 * names within a group get notImplemented. The branches read or change state held by the activity:
 * its pending-open field, launch intent, window flags, owned clip and shared preferences, and they
 * call its static helpers to build signer replies.
 */
package app.call;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.WindowManager;

import com.zenlavia.app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.wallet.BadgeCounter;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import lombok.SneakyThrows;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class NativeMethodHandler implements MethodChannel.MethodCallHandler {
    /**
     * Chooses the branch in onMethodCall. Values 0 to 6 each map to one call group, and any other
     * value falls to the project-id lookup. It is final, so a handler answers only one group for
     * its whole life.
     */
    public final int kind;

    /**
     * Supplies the context, system services, window, launch intent and mutable fields that every
     * branch works with, all read at call time rather than copied.
     */
    public final MainActivity activity;

    public NativeMethodHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    /**
     * SneakyThrows lets the checked NameNotFoundException from the project-id lookup leave this
     * method even though the interface method declares no checked exceptions.
     */
    @Override @SneakyThrows // MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // These locals are declared once and assigned inside individual branches; opened is set on
        // every exit path of the settings code before it is reported.
        boolean opened;
        Signature[] installedSigners;
        List componentNames;
        switch (this.kind) {
            case 0:
                String badgeMethod = call.method;
                if (Intrinsics.areEqual(badgeMethod, "updateBadge")) {
                    // A missing count becomes 0, and negatives are clamped to 0, so -3 gives 0 and
                    // 7 stays 7; intValue truncates fractions and wraps values outside the int
                    // range.
                    Number number = (Number) call.argument("count");
                    int count = number != null ? number.intValue() : 0;
                    result.success(BadgeCounter.update(this.activity, count >= 0 ? count : 0));
                    return;
                } else if (!Intrinsics.areEqual(badgeMethod, "getBadge")) {
                    result.notImplemented();
                    return;
                } else {
                    // The stored count is read from the app-private preferences file (mode 0) and
                    // defaults to 0 when the key is absent; a negative stored value is treated as
                    // 0.
                    int persisted = this.activity.getSharedPreferences("zenlavia_launcher_badge", 0).getInt("count", 0);
                    if (persisted < 0) {
                        persisted = 0;
                    }
                    int shade = 0;
                    try {
                        // Counts the notifications the app is showing right now. If the service
                        // lookup or getActiveNotifications throws, the error is only logged and
                        // shade stays 0.
                        Object systemService = this.activity.getSystemService("notification");
                        NotificationManager notificationManager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
                        if (notificationManager != null) {
                            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
                            int length = activeNotifications.length;
                            int active = 0;
                            for (int index = 0; index < length; index++) {
                                String channelId = activeNotifications[index].getNotification().getChannelId();
                                // A notification with no channel id is counted, as is one on the
                                // named channel; notifications on any other channel are skipped.
                                if (channelId == null || channelId.equals("zenlavia_notification_channel_id") || channelId.equals("zenlavia_notification_channel_id")) {
                                    active++;
                                }
                            }
                            shade = active;
                        }
                    } catch (Exception e) {
                        Log.w("Sample.Badge", "activeChatNotificationCount failed: " + e.getMessage());
                    }
                    // The larger source wins, so neither can lower the hint: stored 2 with 5 shown
                    // gives 5, and stored 4 with 1 shown gives 4.
                    int unread = Math.max(persisted, shade);
                    Log.d("Sample.Badge", "unreadHint persisted=" + persisted + " shade=" + shade + " → " + unread);
                    result.success(unread);
                    return;
                }
            case 1:
                String securityMethod = call.method;
                // Looks up the first signing certificate of this app and hands it to
                // MainActivity.reportSignature, which sends the reply. Every failure path replies
                // success with a map whose success key is false plus a message, never through
                // result.error.
                if (Intrinsics.areEqual(securityMethod, "verifyAPKSignature")) {
                    MainActivity mainActivity = this.activity;
                    try {
                        String packageName = mainActivity.getPackageName();
                        PackageManager packageManager = mainActivity.getPackageManager();
                        // From API 28 the signingInfo object is used; API 29 and later read the
                        // certificate history, while API 28 itself reads the current APK contents
                        // signers.
                        if (Build.VERSION.SDK_INT >= 28) {
                            SigningInfo signingInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                            if (signingInfo != null) {
                                Signature[] signingCertificateHistory = Build.VERSION.SDK_INT >= 29 ? signingInfo.getSigningCertificateHistory() : signingInfo.getApkContentsSigners();
                                // A null or empty array leads to the "No signing certificate
                                // found" map, and only the first entry is ever reported.
                                if (signingCertificateHistory != null && signingCertificateHistory.length != 0) {
                                    Signature signature = signingCertificateHistory[0];
                                    MainActivity.reportSignature(signature, result);
                                    return;
                                } else {
                                    result.success(MapsKt.mapOf(new Pair[]{new Pair("success", Boolean.FALSE), new Pair("message", "No signing certificate found")}));
                                    return;
                                }
                            }
                            result.success(MapsKt.mapOf(new Pair[]{new Pair("success", Boolean.FALSE), new Pair("message", "No signing info available")}));
                            return;
                        }
                        // Below API 28, flag 64 is the GET_SIGNATURES value, so the legacy
                        // signatures array is read.
                        Signature[] signatures = packageManager.getPackageInfo(packageName, 64).signatures;
                        if (signatures == null || signatures.length == 0) {
                            result.success(MapsKt.mapOf(new Pair[]{new Pair("success", Boolean.FALSE), new Pair("message", "No signatures found")}));
                            return;
                        } else {
                            MainActivity.reportSignature(signatures[0], result);
                            return;
                        }
                    } catch (Exception e) {
                        Log.e("Sample.Security", "verifyAPKSignature failed: " + e.getMessage(), e);
                        result.success(MapsKt.mapOf(new Pair[]{new Pair("success", Boolean.FALSE), new Pair("message", "Exception: " + e.getMessage())}));
                        return;
                    }
                } else if (Intrinsics.areEqual(securityMethod, "verifyAppIntegrity")) {
                    // Replies with a null success value and performs no lookup.
                    result.success(null);
                    return;
                } else {
                    result.notImplemented();
                    return;
                }
            case 2:
                if (!Intrinsics.areEqual(call.method, "consumePendingOpen")) {
                    result.notImplemented();
                    return;
                }
                // The stored field takes priority; only when it is null is a value derived from
                // the current launch intent. The value is captured before the field is nulled and
                // the from_chat_push extra is removed from the intent, so the reply carries what
                // was found before either was cleared.
                Object pending = this.activity.pendingOpen;
                if (pending == null) {
                    pending = MainActivity.pendingOpenFromIntent(this.activity.getIntent());
                }
                this.activity.pendingOpen = null;
                Intent intent = this.activity.getIntent();
                // getIntent may return null, hence the check; the extra is removed in place on the
                // activity's current intent object.
                if (intent != null) {
                    intent.removeExtra("from_chat_push");
                }
                result.success(pending);
                return;
            case 3:
                String settingsMethod = call.method;
                if (Intrinsics.areEqual(settingsMethod, "openAutoStartSettings")) {
                    MainActivity settingsHost = this.activity;
                    String manufacturer = Build.MANUFACTURER;
                    // Locale.ROOT keeps lower-casing independent of the device locale, so under a
                    // Turkish locale "I" still becomes "i" and the case labels still match.
                    String lowerManufacturer = manufacturer.toLowerCase(Locale.ROOT);
                    // Each recognised maker maps to one or two vendor screens, tried in list
                    // order. An unrecognised maker gets an empty list, so the loop goes straight
                    // to openFallbackSettings.
                    switch (lowerManufacturer) {
                        case "huawei":
                        case "honor":
                            componentNames = CollectionsKt.listOf(new ComponentName[]{new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"), new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")});
                            break;
                        case "xiaomi":
                        case "redmi":
                            componentNames = CollectionsKt.listOf(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                            break;
                        case "oppo":
                        case "realme":
                        case "oneplus":
                            componentNames = CollectionsKt.listOf(new ComponentName[]{new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"), new ComponentName("com.oplus.battery", "com.oplus.powermanager.fuelgaue.PowerUsageModelActivity")});
                            break;
                        case "vivo":
                        case "iqoo":
                            componentNames = CollectionsKt.listOf(new ComponentName[]{new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"), new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")});
                            break;
                        case "meizu":
                            componentNames = CollectionsKt.listOf(new ComponentName("com.meizu.safe", "com.meizu.safe.security.SHOW_APPSEC"));
                            break;
                        default:
                            componentNames = CollectionsKt.emptyList();
                            break;
                    }
                    Iterator it = componentNames.iterator();
                    // Try each vendor screen in turn; fall back once none could be opened.
                    while (true) {
                        if (!it.hasNext()) {
                            opened = settingsHost.openFallbackSettings();
                            break;
                        }
                        ComponentName componentName = (ComponentName) it.next();
                        // startActivity throws, for example ActivityNotFoundException, when a
                        // component is missing or cannot be started. The catch skips to the next
                        // entry, and the first screen that starts ends the loop with opened true.
                        try {
                            Intent componentIntent = new Intent();
                            componentIntent.setComponent(componentName);
                            componentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsHost.startActivity(componentIntent);
                        } catch (Exception e) {
                            continue;
                        }
                        opened = true;
                        break;
                    }
                    // The reply is true when a vendor screen started; otherwise it is whatever
                    // boolean openFallbackSettings returned.
                    result.success(Boolean.valueOf(opened));
                    return;
                } else if (Intrinsics.areEqual(settingsMethod, "openNotificationSettings")) {
                    MainActivity notificationHost = this.activity;
                    try {
                        // Opens this app's notification settings by passing its package name in
                        // the APP_PACKAGE extra. If starting that screen throws, the fallback's
                        // boolean is reported instead.
                        Intent notificationIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                        notificationIntent.putExtra("android.provider.extra.APP_PACKAGE", notificationHost.getPackageName());
                        notificationHost.startActivity(notificationIntent);
                        opened = true;
                    } catch (Exception e) {
                        opened = notificationHost.openFallbackSettings();
                    }
                    result.success(Boolean.valueOf(opened));
                    return;
                } else {
                    result.notImplemented();
                    return;
                }
            case 4:
                if (!Intrinsics.areEqual(call.method, "inspectApk")) {
                    result.notImplemented();
                    return;
                }
                // The path arrives from Dart and may be null or any string. It is made canonical,
                // which resolves ".." segments and symbolic links, before the cache-directory
                // test.
                String path = (String) call.argument("path");
                MainActivity inspectHost = this.activity;
                try {
                    File canonicalFile = path != null ? new File(path).getCanonicalFile() : null;
                    File cacheDir = inspectHost.getCacheDir().getCanonicalFile();
                    // Only an existing regular file strictly under the cache directory passes. The
                    // appended separator stops a sibling such as cache-other from matching, and
                    // the directory itself fails isFile. With cache /data/x/cache,
                    // /data/x/cache/a.apk passes, while /data/x/cache/../a.apk canonicalises to
                    // /data/x/a.apk and is refused.
                    if (canonicalFile == null || !canonicalFile.isFile() || !StringsKt.startsWith(canonicalFile.getPath(), cacheDir.getPath() + File.separator, false)) {
                        result.error("APK_PATH_REJECTED", "APK must be in the app cache", null);
                        return;
                    }
                    int sdk = Build.VERSION.SDK_INT;
                    // GET_SIGNING_CERTIFICATES fills signingInfo from API 28, and GET_SIGNATURES
                    // fills the legacy signatures array below that. Every later read picks the
                    // matching field with the same sdk test.
                    int flags = sdk >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
                    PackageInfo packageArchiveInfo = inspectHost.getPackageManager().getPackageArchiveInfo(canonicalFile.getPath(), flags);
                    // The app's own package is read with the same flags, so both halves of the
                    // reply carry comparable signer data.
                    PackageInfo packageInfo = inspectHost.getPackageManager().getPackageInfo(inspectHost.getPackageName(), flags);
                    // getPackageArchiveInfo returns null when the file cannot be parsed as a
                    // package, which produces a distinct error code.
                    if (packageArchiveInfo == null) {
                        result.error("APK_PARSE_FAILED", "Android could not parse the APK", null);
                        return;
                    }
                    Pair archivePackageName = new Pair("archivePackageName", packageArchiveInfo.packageName);
                    // From API 28 getLongVersionCode is read; older devices expose only the int
                    // versionCode. Both are boxed as Long, so the Dart side gets the same numeric
                    // type either way.
                    Pair archiveVersionCode = new Pair("archiveVersionCode", sdk >= 28 ? Long.valueOf(packageArchiveInfo.getLongVersionCode()) : Long.valueOf(packageArchiveInfo.versionCode));
                    // The signingInfo null checks let signerList receive null instead of throwing
                    // when signing data is absent; below API 28 the signatures array is passed as
                    // is.
                    Pair archiveCurrentSigners = new Pair("archiveCurrentSigners", MainActivity.signerList(sdk >= 28 ? (packageArchiveInfo.signingInfo == null) ? null : packageArchiveInfo.signingInfo.getApkContentsSigners() : packageArchiveInfo.signatures));
                    // When the APK has several signers, the current contents signers are listed
                    // instead of the history; otherwise the certificate history is used, or null
                    // when signingInfo is missing. Below API 28 both archive signer keys hold the
                    // same signatures array.
                    Pair archiveSignerHistory = new Pair("archiveSignerHistory", MainActivity.signerList(sdk >= 28 ? (packageArchiveInfo.signingInfo == null || !packageArchiveInfo.signingInfo.hasMultipleSigners()) ? packageArchiveInfo.signingInfo == null ? null : packageArchiveInfo.signingInfo.getSigningCertificateHistory() : packageArchiveInfo.signingInfo.getApkContentsSigners() : packageArchiveInfo.signatures));
                    Pair installedPackageName = new Pair("installedPackageName", packageInfo.packageName);
                    Pair installedVersionCode = new Pair("installedVersionCode", sdk >= 28 ? Long.valueOf(packageInfo.getLongVersionCode()) : Long.valueOf(packageInfo.versionCode));
                    if (sdk >= 28) {
                        installedSigners = (packageInfo.signingInfo == null) ? null : packageInfo.signingInfo.getApkContentsSigners();
                    } else {
                        installedSigners = packageInfo.signatures;
                    }
                    // The reply map has seven keys: the APK's package name, version code, current
                    // signers and signer history, then the installed app's package name, version
                    // code and current signers.
                    result.success(MapsKt.mapOf(new Pair[]{archivePackageName, archiveVersionCode, archiveCurrentSigners, archiveSignerHistory, installedPackageName, installedVersionCode, new Pair("installedCurrentSigners", MainActivity.signerList(installedSigners))}));
                    return;
                } catch (Exception e) {
                    Log.w("Sample.Security", "Downloaded APK inspection failed: " + e.getMessage());
                    result.error("APK_INSPECTION_FAILED", "Unable to inspect APK", null);
                    return;
                }
            case 5:
                String captureMethod = call.method;
                // FLAG_SECURE blocks screenshots and screen recording of this window and hides its
                // content in the recents preview; clearing the flag lifts that. Both calls reply
                // true after changing the flag.
                if (Intrinsics.areEqual(captureMethod, "disableScreenCapture")) {
                    this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    result.success(Boolean.TRUE);
                    return;
                } else if (Intrinsics.areEqual(captureMethod, "enableScreenCapture")) {
                    this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    result.success(Boolean.TRUE);
                    return;
                } else {
                    result.notImplemented();
                    return;
                }
            case 6:
                String clipboardMethod = call.method;
                // A null method name is refused here because a switch on a null string would throw
                // NullPointerException.
                if (clipboardMethod == null) {
                    result.notImplemented();
                    return;
                }
                switch (clipboardMethod) {
                    case "writeOwned":
                    case "writePlain":
                        // Both write names behave the same. A null text argument is answered with
                        // INVALID_ARGUMENT before the clipboard is touched.
                        String text = (String) call.argument("text");
                        if (text == null) {
                            result.error("INVALID_ARGUMENT", "Clipboard text is required", null);
                            return;
                        }
                        Object clipboardService = this.activity.getSystemService("clipboard");
                        ClipboardManager clipboardManager = clipboardService instanceof ClipboardManager ? (ClipboardManager) clipboardService : null;
                        if (clipboardManager == null) {
                            result.error("CLIPBOARD_UNAVAILABLE", "Clipboard service unavailable", null);
                            return;
                        }
                        try {
                            // The activity's owned clip is released before the new plain-text
                            // clip, labelled "text", is set. If either step throws,
                            // CLIPBOARD_WRITE_FAILED is sent instead of true.
                            this.activity.releaseOwnedClip();
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
                            result.success(Boolean.TRUE);
                            return;
                        } catch (Exception e) {
                            result.error("CLIPBOARD_WRITE_FAILED", "Unable to write clipboard", null);
                            return;
                        }
                    case "releaseOwned":
                        this.activity.releaseOwnedClip();
                        result.success(Boolean.TRUE);
                        return;
                    // These two names reply with fixed values and do not touch the clipboard:
                    // clearIfOwned answers false, and clearIfExternalMatches answers the string
                    // "unsupported".
                    case "clearIfOwned":
                        result.success(Boolean.FALSE);
                        return;
                    case "clearIfExternalMatches":
                        result.success("unsupported");
                        return;
                    default:
                        result.notImplemented();
                        return;
                }
            default:
                // This branch serves every kind not matched above, not just a single value.
                if (Intrinsics.areEqual(call.method, "getWcProjectId")) {
                    // The meta-data flag is needed or metaData is null. The NameNotFoundException
                    // thrown through this method can only come from here, since the other lookups
                    // catch their own exceptions.
                    ApplicationInfo applicationInfo = this.activity.getPackageManager().getApplicationInfo(this.activity.getPackageName(), PackageManager.GET_META_DATA);
                    BaseBundle baseBundle = applicationInfo.metaData;
                    // getString returns null for a missing key or a non-string value. Together
                    // with the null-bundle check, that null is replaced by an empty string, so a
                    // normal reply is always a string.
                    String projectId = baseBundle != null ? baseBundle.getString("WC_PROJECT_ID") : null;
                    if (projectId == null) {
                        projectId = "";
                    }
                    result.success(projectId);
                    return;
                } else {
                    result.notImplemented();
                    return;
                }
        }
    }
}
