// Stand-in for flutter_webrtc's AnyThreadResult: b(result, value) is the main-thread body of success.
package com.cloudwebrtc.webrtc.utils;

import io.flutter.plugin.common.MethodChannel;

public final class AnyThreadResult {
    public final MethodChannel.Result result;

    public AnyThreadResult(MethodChannel.Result result) {
        this.result = result;
    }

    public static void b(AnyThreadResult result, Object value) {
        result.result.success(value);
    }
}
