package com.zenlavia.app;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import androidx.media3.exoplayer.ExoPlayerImpl;
import app.biometric.BiometricWalletPlugin;
import app.call.NativeMethodHandler;
import app.call.NativeMigrationBridge;
import app.call.WalletActions;
import app.datastore.Repository;
import app.tasks.DispatchTask;
import bridge.ChannelHandler;
import call.runtime.CallRuntimePlugin;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugins.videoplayer.VideoPlayer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.collections.ArraysKt;
import lambdas.ByteFormatter;
import lombok.SneakyThrows;
import model.ColumnInfo;
import scanner.CameraScanner;
import scanner.ScanEventStreamHandler;

/** The start: creates the app's plugins and handlers and registers each on the engine's messenger. */
public class MainActivity extends FlutterActivity {
    NativeMigrationBridge migrationBridge;
    private CallRuntimePlugin callRuntime;
    /** The small channels, io.zenlavia/<purpose>, in NativeMethodHandler's kind order. */
    static final String[] SMALL_CHANNELS = {"badge", "security", "pending_open", "settings", "apk_inspect", "screen_capture", "clipboard", "wallet_connect"};
    /** The method channels registered on the engine, unregistered when it is cleaned up. */
    private final List<MethodChannel> channels = new ArrayList<>();
    /** The payload of the chat push that opened the app, until Dart consumes it. */
    public Map<String, Object> pendingOpen;
    /** Wallet crypto runs here, off the main thread (PBKDF2 at 120000 rounds is slow). */
    private ExecutorService walletCrypto;
    private CameraScanner cameraScanner;
    /** The video player plugin's instance API, in ChannelHandler's operation order; channels end in the player's id. */
    static final String[] VIDEO_PLAYER_METHODS = {"selectAudioTrack", "setLooping", "setVolume", "setPlaybackSpeed",
            "play", "pause", "seekTo", "getCurrentPosition", "getBufferedPosition", "getAudioTracks"};
    static final String VIDEO_PLAYER_CHANNEL = "dev.flutter.pigeon.video_player_android.VideoPlayerInstanceApi.";
    VideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallRuntimePlugin.onReturnIntent(getIntent());
        pendingOpen = pendingOpenFromIntent(getIntent());
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        walletCrypto = Executors.newSingleThreadExecutor();
        register(messenger, "io.zenlavia/wallet_crypto", (call, result) -> {
            int kind = Arrays.asList("openEnvelope", "sealSecret", "sealWalletBundle").indexOf(call.method);
            if (kind < 0) {
                result.notImplemented();
                return;
            }
            WalletActions action = new WalletActions(call, new ColumnInfo(0), kind);
            walletCrypto.execute(() -> {
                Object answer = null;
                try {
                    answer = action.invoke();
                } catch (Exception e) {
                    // answered as CRYPTO_ERROR
                }
                new Handler(Looper.getMainLooper()).post(new DispatchTask(27, answer, result));
            });
        });
        migrationBridge = new NativeMigrationBridge(this);
        register(messenger, "io.zenlavia/native_migration", migrationBridge);
        callRuntime = new CallRuntimePlugin(this, messenger);
        for (int kind = 0; kind < SMALL_CHANNELS.length; kind++) {
            register(messenger, "io.zenlavia/" + SMALL_CHANNELS[kind], new NativeMethodHandler(this, kind));
        }
        register(messenger, "io.zenlavia/biometric_wallet", new BiometricWalletPlugin(this));
        // Barcode scanner: events on the scanner event channel, start/stop on its method channel.
        cameraScanner = new CameraScanner(this, new ScanEventStreamHandler(messenger));
        register(messenger, "dev.steenbakker.mobile_scanner/scanner/method", cameraScanner);
        videoPlayer = new VideoPlayer(new ExoPlayerImpl());
        for (int op = 0; op < VIDEO_PLAYER_METHODS.length; op++) {
            new BasicMessageChannel<>(messenger, VIDEO_PLAYER_CHANNEL + VIDEO_PLAYER_METHODS[op] + ".0",
                    StandardMessageCodec.INSTANCE).setMessageHandler(new ChannelHandler(videoPlayer, op));
        }
        register(messenger, "io.zenlavia/shared_preferences", new Repository(getApplicationContext()));
    }

    private void register(BinaryMessenger messenger, String name, MethodChannel.MethodCallHandler handler) {
        MethodChannel channel = new MethodChannel(messenger, name);
        channel.setMethodCallHandler(handler);
        channels.add(channel);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        CallRuntimePlugin.onReturnIntent(intent);
        Map<String, Object> opened = pendingOpenFromIntent(intent);
        if (opened != null) {
            pendingOpen = opened;
        }
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        cameraScanner.stop();
        // The call outlives the engine in its foreground service; events wait for the next engine's drainEvents.
        callRuntime.dispose(false);
        for (String method : VIDEO_PLAYER_METHODS) {
            flutterEngine.getDartExecutor().setMessageHandler(VIDEO_PLAYER_CHANNEL + method + ".0", null);
        }
        for (MethodChannel channel : channels) {
            channel.setMethodCallHandler(null);
        }
        channels.clear();
        migrationBridge.dispose();
        walletCrypto.shutdown();
        super.cleanUpFlutterEngine(flutterEngine);
    }

    /** The payload of an intent that a chat push notification started (its extras less the marker), else null. */
    public static Map<String, Object> pendingOpenFromIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || !extras.getBoolean("from_chat_push", false)) {
            return null;
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null && !key.equals("from_chat_push")) {
                payload.put(key, String.valueOf(value));
            }
        }
        return payload;
    }

    /** Answers the signing certificate: success and its SHA-256 digest (hex). */
    public static void reportSignature(Signature signature, MethodChannel.Result result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", Boolean.TRUE);
        answer.put("sha256", sha256(signature));
        result.success(answer);
    }

    /** The SHA-256 digests (hex) of the signers' certificates; empty when there are none. */
    public static List<String> signerList(Signature[] signers) {
        List<String> digests = new ArrayList<>();
        if (signers != null) {
            for (Signature signer : signers) {
                digests.add(sha256(signer));
            }
        }
        return digests;
    }

    @SneakyThrows
    private static String sha256(Signature signature) {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
        return ArraysKt.joinToString(digest, "", "", "", -1, "...", new ByteFormatter(19));
    }

    /** Opens the app's own settings screen; false when it can't be opened. */
    public boolean openFallbackSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Gives up the clip this app put on the clipboard. */
    public void releaseOwnedClip() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            clipboard.clearPrimaryClip();
        }
    }

    // A foreground service may only be started while the app is visible.
    @Override
    protected void onStart() {
        super.onStart();
        callRuntime.foregroundEnabled = true;
    }

    @Override
    protected void onStop() {
        callRuntime.foregroundEnabled = false;
        super.onStop();
    }
}
