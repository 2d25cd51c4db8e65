package com.zenlavia.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import app.call.WalletActions;
import app.tasks.DispatchTask;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import app.call.NativeMigrationBridge;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import model.ColumnInfo;
import scanner.CameraScanner;
import scanner.ScanEventStreamHandler;

/** The start: creates the app's plugins and handlers and registers each on the engine's messenger. */
public class MainActivity extends FlutterActivity {
    /** Wallet crypto runs here, off the main thread (PBKDF2 at 120000 rounds is slow). */
    private ExecutorService walletCrypto;
    NativeMigrationBridge migrationBridge;
    private CameraScanner cameraScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        walletCrypto = Executors.newSingleThreadExecutor();
        new MethodChannel(messenger, "io.zenlavia/wallet_crypto").setMethodCallHandler((call, result) -> {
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
        new MethodChannel(messenger, "io.zenlavia/native_migration").setMethodCallHandler(migrationBridge);
        // Barcode scanner: events on the scanner event channel, start/stop on its method channel.
        cameraScanner = new CameraScanner(this, new ScanEventStreamHandler(messenger));
        new MethodChannel(messenger, "dev.steenbakker.mobile_scanner/scanner/method").setMethodCallHandler(cameraScanner);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        cameraScanner.stop();
        super.cleanUpFlutterEngine(flutterEngine);
        walletCrypto.shutdown();
        new MethodChannel(flutterEngine.getDartExecutor(), "io.zenlavia/native_migration").setMethodCallHandler(null);
        migrationBridge.dispose();
    }
}
