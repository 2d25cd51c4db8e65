/*
 * Records the default display's rotation as a Rotation when constructed and can read it again on
 * demand. display() fetches the default display through DisplayManager, and rotation() converts
 * that display's Surface rotation into a Rotation.
 */
package lambdas;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import flutter.Rotation;

import scanner.ScanEventStreamHandler;

/**
 * Follows the display's rotation while the scanner runs: reader turns the analysis, events gets each new orientation.
 */
public final class CameraController {
  public final Context context;
  public final Object reader;
  public final ScanEventStreamHandler events;
  public Rotation displayRotation;

  public CameraController(Context context, Object reader, ScanEventStreamHandler events) {
    this.context = context;
    this.reader = reader;
    this.events = events;
    this.displayRotation = rotation();
  }

  public Display display() {
    return ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
  }

  public Rotation rotation() {
    // getRotation gives a value from 0 to 3, and the & 3 mask picks the enum by position:
    // ROTATION_90 (1) maps to LANDSCAPE_LEFT.
    return Rotation.fromSurfaceRotation(display().getRotation());
  }
}
