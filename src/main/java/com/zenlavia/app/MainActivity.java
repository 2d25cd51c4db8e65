package com.zenlavia.app;

import android.content.Intent;
import android.os.Bundle;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import scanner.CameraScanner;
import scanner.ScanEventStreamHandler;

/** The start: creates the app's plugins and handlers and registers each on the engine's messenger. */
public class MainActivity extends FlutterActivity {
    private CameraScanner cameraScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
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
    }
}
