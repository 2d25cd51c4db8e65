package com.zenlavia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.Display;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import io.flutter.plugin.common.MethodCall;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import java.io.File;

import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowSigningInfo;
import text.StoredKeys;

/**
 * The start: launches MainActivity under Robolectric (the host) and plays the Dart side from the file named by the
 * system property "calls", one JSON object a line, printing each reply and each message the app sends to Dart.
 * A line is one of: {"channel", "method", "args"} a method call; {"channel", "message"} a basic message (ints 64-bit);
 * {"broadcast": intent} a broadcast; {"newIntent": intent} a new intent to the activity; {"wait": millis} time passing;
 * {"signers": [hex]} the app's signing certificates; {"grant": permission}; {"foreground": bool} the app's process; {"apk", "package", "versionCode", "signers"} an APK in the cache.
 * After each line the services the app started run (Services), and a change in the posted notifications is printed.
 * {"database": name, "sql": [statements]} SQL run on a database in the app's databases dir (created if needed);
 * {"mmkv": {key: value}} the app's MMKV store (files/mmkv/mmkv.default and its .crc) written with these values;
 * {"frame": image file (relative to the calls file), "rotation", "jpeg"} a camera frame to the bound scanner.
 * An intent is {"action", "component", "data", "extras": {...}}. "${cacheDir}" in a line stands for the app's cache directory.
 * {"biometric": code} the stand-in sensor answers the next prompt with that platform error code.
 * "${token}" stands for the token of the last paged ("__boundedResult") reply.
 * {"secureStorage": {key: value}} entries in the legacy flutter_secure_storage files, as the plugin writes them;
 * {"preferences": {key: value}} the legacy shared_preferences file FlutterSharedPreferences;
 * {"audioDevice": AudioDeviceInfo TYPE_* name} the communication device changed; {"rotate": degrees} the display turned;
 * {"close": true} the activity destroyed as when the user closes the app; {"reopen": true} a new activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private ActivityController<MainActivity> controller;
    private Dart dart;
    private int printed;
    private String notifications = "[]";
    private String token;

    @Test
    public void run() throws Exception {
        device.AndroidKeyStoreDevice.register();
        launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank()) {
                line = line.replace("${cacheDir}", controller.get().getCacheDir().getPath());
                handle(new JSONObject(token == null ? line : line.replace("${token}", token)));
            }
            Dart.runUntil(() -> false, 0);
            printFromApp();
            printNotifications();
        }
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        printFromApp();
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new Dart(controller.get());
        printed = 0;
    }

    private void handle(JSONObject line) throws Exception {
        if (line.has("method")) {
            String channel = line.getString("channel");
            String method = line.getString("method");
            List<?> envelope = dart.call(channel, method, fromJson(line.opt("args")));
            if (envelope != null && envelope.size() == 1 && envelope.get(0) instanceof Map
                    && ((Map<?, ?>) envelope.get(0)).containsKey("__boundedResult")) {
                token = String.valueOf(((Map<?, ?>) envelope.get(0)).get("token"));
            }
            print(new JSONObject().put("channel", channel).put("method", method).put("reply", reply(envelope)));
        } else if (line.has("message")) {
            String channel = line.getString("channel");
            Object envelope = dart.send(channel, int64(fromJson(line.get("message"))));
            print(new JSONObject().put("channel", channel).put("reply", JSONObject.wrap(envelope)));
        } else if (line.has("broadcast")) {
            RuntimeEnvironment.getApplication().sendBroadcast(intent(line.getJSONObject("broadcast")));
            Dart.runUntil(() -> false, 200);
        } else if (line.has("newIntent")) {
            controller.newIntent(intent(line.getJSONObject("newIntent")));
            Dart.runUntil(() -> false, 200);
        } else if (line.has("sql")) {
            JSONArray sql = line.getJSONArray("sql");
            String[] statements = new String[sql.length()];
            for (int i = 0; i < statements.length; i++) statements[i] = sql.getString(i);
            runSql(line.getString("database"), statements);
        } else if (line.has("mmkv")) {
            writeMmkv((Map<String, Object>) fromJson(line.getJSONObject("mmkv")));
        } else if (line.has("secureStorage")) {
            putSecureStorage((Map<String, String>) fromJson(line.getJSONObject("secureStorage")));
        } else if (line.has("preferences")) {
            SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).edit();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) fromJson(line.getJSONObject("preferences"))).entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
                else if (value instanceof Number) editor.putLong(entry.getKey(), ((Number) value).longValue());
                else if (value == null) editor.remove(entry.getKey());
                else editor.putString(entry.getKey(), String.valueOf(value));
            }
            editor.commit();
        } else if (line.has("audioDevice")) {
            AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder()
                    .setType(AudioDeviceInfo.class.getField(line.getString("audioDevice")).getInt(null)).build();
            AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
            audio.setCommunicationDevice(device);
            shadowOf(audio).callOnCommunicationDeviceChangedListeners(device);
            Dart.runUntil(() -> false, 200);
        } else if (line.has("rotate")) {
            Display display = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
            shadowOf(display).setRotation(line.getInt("rotate") / 90 % 4);
            Dart.runUntil(() -> false, 200);
        } else if (line.has("close")) {
            controller.pause().stop().destroy();
        } else if (line.has("reopen")) {
            printFromApp();
            launch();
        } else if (line.has("biometric")) {
            androidx.biometric.BiometricPrompt.nextError = line.getInt("biometric");
        } else if (line.has("frame")) {
            java.io.File file = Paths.get(System.getProperty("calls")).toAbsolutePath().getParent().resolve(line.getString("frame")).toFile();
            boolean taken = androidx.camera.lifecycle.ProcessCameraProvider.deliverFrame(file, line.optInt("rotation"), line.optBoolean("jpeg"));
            Dart.runUntil(() -> false, 300);
            print(new JSONObject().put("frame", line.getString("frame")).put("taken", taken));
        } else if (line.has("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(line.getLong("wait")));
        } else if (line.has("grant")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(line.getString("grant"));
        } else if (line.has("foreground")) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.processName = RuntimeEnvironment.getApplication().getPackageName();
            process.importance = line.getBoolean("foreground") ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        } else if (line.has("signers")) {
            JSONArray hex = line.getJSONArray("signers");
            Signature[] signers = new Signature[hex.length()];
            for (int i = 0; i < signers.length; i++) {
                signers[i] = new Signature(hex.getString(i));
            }
            if (line.has("apk")) {
                print(new JSONObject().put("apk", giveApk(line.getString("apk"), line.getString("package"), line.optLong("versionCode"), signers)));
            } else {
                giveSigners(signers);
            }
        }
    }

    private static Object reply(List<?> envelope) throws Exception {
        if (envelope == null) {
            return new JSONObject().put("notImplemented", true);
        }
        if (envelope.size() == 1) {
            return new JSONObject().put("value", JSONObject.wrap(envelope.get(0)));
        }
        return new JSONObject().put("error", new JSONObject().put("code", envelope.get(0))
                .put("message", envelope.get(1)).put("details", JSONObject.wrap(envelope.get(2))));
    }

    private void printFromApp() throws Exception {
        List<Object[]> fresh;
        synchronized (dart.received) {
            fresh = new ArrayList<>(dart.received.subList(printed, dart.received.size()));
            printed = dart.received.size();
        }
        for (Object[] pair : fresh) {
            JSONObject out = new JSONObject().put("toDart", pair[0]);
            if (pair[1] instanceof MethodCall) {
                MethodCall call = (MethodCall) pair[1];
                out.put("method", call.method).put("arguments", JSONObject.wrap(call.arguments));
            } else {
                out.put("message", JSONObject.wrap(pair[1]));
            }
            print(out);
        }
    }

    /** The notifications the app has posted, printed when they change: id, channel, title, text, launch extras. */
    private void printNotifications() throws Exception {
        JSONArray posted = new JSONArray();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (android.service.notification.StatusBarNotification shown : manager.getActiveNotifications()) {
            Notification notification = shown.getNotification();
            JSONObject out = new JSONObject().put("id", shown.getId()).put("channel", notification.getChannelId())
                    .put("title", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    .put("text", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
            Bundle extras = notification.contentIntent == null ? null : shadowOf(notification.contentIntent).getSavedIntent().getExtras();
            if (extras != null) {
                JSONObject launch = new JSONObject();
                for (String key : extras.keySet()) {
                    launch.put(key, JSONObject.wrap(extras.get(key)));
                }
                out.put("extras", launch);
            }
            posted.put(out);
        }
        if (!posted.toString().equals(notifications)) {
            notifications = posted.toString();
            print(new JSONObject().put("notifications", posted));
        }
    }

    /** Runs the statements on the named database under the app's databases dir, creating it if needed. */
    static void runSql(String name, String... statements) {
        java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath(name);
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            for (String statement : statements) db.execSQL(statement);
        }
    }

    /**
     * Writes the app's MMKV store in MMKV's file format: a little-endian content size, then the content (a varint of
     * the pairs' size, then varint-length key and value pairs; a string value is itself varint-length UTF-8, a boolean
     * one byte, a number a varint), and the .crc file starting with the content's CRC-32.
     */
    static void writeMmkv(Map<String, Object> values) throws Exception {
        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            Object v = entry.getValue();
            if (v instanceof String) writeBytes(value, ((String) v).getBytes(StandardCharsets.UTF_8));
            else if (v instanceof Boolean) value.write((Boolean) v ? 1 : 0);
            else writeVarint(value, ((Number) v).longValue());
            writeBytes(pairs, entry.getKey().getBytes(StandardCharsets.UTF_8));
            writeBytes(pairs, value.toByteArray());
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        writeVarint(content, pairs.size());
        pairs.writeTo(content);
        CRC32 crc = new CRC32();
        crc.update(content.toByteArray());
        java.io.File dir = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "mmkv");
        dir.mkdirs();
        ByteBuffer data = ByteBuffer.allocate(Math.max(4096, content.size() + 4)).order(ByteOrder.LITTLE_ENDIAN);
        data.putInt(content.size()).put(content.toByteArray());
        Files.write(new java.io.File(dir, "mmkv.default").toPath(), data.array());
        ByteBuffer meta = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        meta.putInt((int) crc.getValue()).putInt(3).putInt(1).position(28);
        meta.putInt(content.size());
        Files.write(new java.io.File(dir, "mmkv.default.crc").toPath(), meta.array());
    }

    /**
     * The host's part: entries in the legacy flutter_secure_storage files as the plugin writes them. The keystore's
     * RSA key and the AES key it wraps in FlutterSecureKeyStorage are made on first use; each value is IV + AES-CBC
     * ciphertext under the plugin's prefixed name in FlutterSecureStorage.
     */
    static void putSecureStorage(Map<String, String> values) throws Exception {
        device.AndroidKeyStoreDevice.register();
        Application app = RuntimeEnvironment.getApplication();
        String alias = app.getPackageName() + ".FlutterSecureStoragePluginKey";
        SharedPreferences keys = app.getSharedPreferences("FlutterSecureKeyStorage", 0);
        String name = "VGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK";
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        Key aes;
        if (keys.contains(name) && store.containsAlias(alias)) {
            Cipher unwrap = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            unwrap.init(Cipher.UNWRAP_MODE, store.getKey(alias, null));
            aes = unwrap.unwrap(Base64.decode(keys.getString(name, null), 0), "AES", Cipher.SECRET_KEY);
        } else {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT).build());
            KeyPair pair = generator.generateKeyPair();
            aes = new SecretKeySpec(random(16), "AES");
            Cipher wrap = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            wrap.init(Cipher.WRAP_MODE, pair.getPublic());
            keys.edit().putString(name, Base64.encodeToString(wrap.wrap(aes), 0)).commit();
        }
        SharedPreferences.Editor storage = app.getSharedPreferences("FlutterSecureStorage", 0).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            byte[] iv = random(16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aes, new IvParameterSpec(iv));
            storage.putString(StoredKeys.PREFIX + entry.getKey(), join(iv, cipher.doFinal(entry.getValue().getBytes(StandardCharsets.UTF_8))));
        }
        storage.commit();
    }

    static byte[] random(int n) {
        byte[] bytes = new byte[n];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    static String join(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        for (; (value & ~0x7fL) != 0; value >>>= 7) out.write((int) (value & 0x7f) | 0x80);
        out.write((int) value);
    }

    /** The host's part: the app's own signing certificates, as the package manager reports them. */
    static void giveSigners(Signature... signers) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signingInfo(signers);
    }

    /** The host's part: an APK file under the cache directory, as the package manager parses it. Its path. */
    static String giveApk(String name, String packageName, long versionCode, Signature... signers) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), name).getCanonicalFile();
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        info.signingInfo = signingInfo(signers);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        return apk.getPath();
    }

    private static SigningInfo signingInfo(Signature... signers) {
        SigningInfo info = new SigningInfo();
        ShadowSigningInfo shadow = Shadow.extract(info);
        shadow.setSignatures(signers);
        shadow.setPastSigningCertificates(signers);
        return info;
    }

    static Intent intent(JSONObject json) throws Exception {
        Intent intent = new Intent(json.optString("action", null));
        if (json.has("data")) {
            intent.setData(android.net.Uri.parse(json.getString("data")));
        }
        if (json.has("component")) {
            intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), json.getString("component")));
        }
        JSONObject extras = json.optJSONObject("extras");
        if (extras != null) {
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = extras.get(key);
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            intent.putExtras(bundle);
        }
        return intent;
    }

    static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Basic messages carry integers as 64-bit, as the plugins' generated (pigeon) codec writes them. */
    static Object int64(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(int64(item));
            }
            return list;
        }
        return value;
    }

    private static void print(JSONObject line) {
        System.out.println(line);
    }
}
