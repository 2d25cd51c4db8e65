package com.zenlavia.app;

import android.content.Intent;
import android.os.Bundle;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import app.call.NativeMigrationBridge;

/** The start: creates the app's plugins and handlers and registers each on the engine's messenger. */
public class MainActivity extends FlutterActivity {
    NativeMigrationBridge migrationBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        migrationBridge = new NativeMigrationBridge(this);
        new MethodChannel(messenger, "io.zenlavia/native_migration").setMethodCallHandler(migrationBridge);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine);
        new MethodChannel(flutterEngine.getDartExecutor(), "io.zenlavia/native_migration").setMethodCallHandler(null);
        migrationBridge.dispose();
    }
}
