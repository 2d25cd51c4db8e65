// Stand-in for flutter_webrtc's AnyThreadSink: a(sink, event) is the main-thread body of success.
package com.cloudwebrtc.webrtc.utils;

import io.flutter.plugin.common.EventChannel;

public final class AnyThreadSink {
    public final EventChannel.EventSink sink;

    public AnyThreadSink(EventChannel.EventSink sink) {
        this.sink = sink;
    }

    public static void a(AnyThreadSink sink, Object event) {
        sink.sink.success(event);
    }
}
