/*
 * Bridges scanner events to Flutter over an EventChannel. onListen stores the sink and onCancel
 * clears it, so sendEvent silently drops events while nobody listens. One constructor creates the
 * channel on a messenger under a fixed name, and the other attaches to a given channel; both
 * register this object as its stream handler.
 */
package scanner;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import tasks.TwoArgRunnable;

public final class ScanEventStreamHandler implements EventChannel.StreamHandler {
  public final EventChannel channel;
  public EventChannel.EventSink eventSink;
  public final int kind;

  public ScanEventStreamHandler(BinaryMessenger binaryMessenger) {
    this.kind = 0;
    Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
    this.channel = new EventChannel(binaryMessenger, "dev.steenbakker.mobile_scanner/scanner/event");
    this.channel.setStreamHandler(this);
  }

  @Override
  public void onListen(Object obj, EventChannel.EventSink eventSink2) {
    this.eventSink = eventSink2;
  }

  @Override
  public void onCancel(Object obj) {
    this.eventSink = null;
  }

  public void sendEvent(String event, Map<String, Object> arguments) {
    Intrinsics.checkNotNullParameter(arguments, "arguments");
    EventChannel.EventSink sink = this.eventSink;
    if (sink != null) {
      Object event_map = new Pair("event", event);
      Map response;
      // An empty map becomes a single entry under event; otherwise the arguments are copied in
      // order and event is added, replacing any event key they held.
      if (arguments.isEmpty()) {
        response = MapsKt.mapOf((Pair) event_map);
      } else {
        response = new LinkedHashMap<>(arguments);
        ((Map<Object, Object>) response).put("event", event);
      }
      sink.success(response);
    }
  }

  public void postEvent(Map<String, Object> map) {
    // Hands the map to the main looper through a TwoArgRunnable, because Flutter expects sink
    // calls on the platform thread.
    new Handler(Looper.getMainLooper()).post(new TwoArgRunnable(6, this, map));
  }

  public ScanEventStreamHandler(EventChannel channel) {
    this.kind = 1;
    this.channel = channel;
    channel.setStreamHandler(this);
  }
}
