package tasks;

import flutter.Rotation;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import lambdas.CameraController;
import scanner.ScanEventStreamHandler;

/**
 * A Runnable over two captured values, run on the main looper. kind 6 sends a scan event map to the listener, kind 8
 * sends the display's new orientation as an "orientation" event.
 */
public final class TwoArgRunnable implements Runnable {
  public final int kind;
  public final Object first;
  public final Object second;

  public TwoArgRunnable(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public void run() {
    if (kind == 6) {
      EventChannel.EventSink sink = ((ScanEventStreamHandler) first).eventSink;
      if (sink != null) {
        sink.success((Map) second);
      }
    } else {
      ((CameraController) first).events.sendEvent("orientation",
          MapsKt.mapOf(new Pair("data", ((Rotation) second).encodedName)));
    }
  }
}
