package com.zenlavia.app;

import android.content.Intent;
import android.os.Bundle;
import call.runtime.CallRuntimePlugin;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

/** The start: creates the app's plugins and handlers and registers each on the engine's messenger. */
public class MainActivity extends FlutterActivity {
    private CallRuntimePlugin callRuntime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallRuntimePlugin.onReturnIntent(getIntent());
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        callRuntime = new CallRuntimePlugin(this, messenger);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        CallRuntimePlugin.onReturnIntent(intent);
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        // A configuration change keeps the call for the next activity; a real teardown ends it.
        callRuntime.dispose(!isChangingConfigurations());
        super.cleanUpFlutterEngine(flutterEngine);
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
