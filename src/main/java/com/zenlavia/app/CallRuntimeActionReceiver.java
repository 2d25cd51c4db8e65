package com.zenlavia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.call.CallSessionManager;

/** The ongoing-call notification's End action: sends "end" to Dart, then ends the call. */
public final class CallRuntimeActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("call_runtime_token");
        CallSessionManager.dispatchEvent(token, "end", null);
        CallSessionManager.endCall(context, token);
    }
}
