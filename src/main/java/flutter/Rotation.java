package flutter;

/** The orientation of the display, as Flutter's DeviceOrientation names it. */
public enum Rotation {
  PORTRAIT_UP("DeviceOrientation.portraitUp"),
  LANDSCAPE_LEFT("DeviceOrientation.landscapeLeft"),
  PORTRAIT_DOWN("DeviceOrientation.portraitDown"),
  LANDSCAPE_RIGHT("DeviceOrientation.landscapeRight");

  public final String encodedName;

  Rotation(String encodedName) {
    this.encodedName = encodedName;
  }

  /** The orientation for a Surface.ROTATION_* value: the display turned 0, 90, 180 or 270 degrees. */
  public static Rotation fromSurfaceRotation(int rotation) {
    return values()[rotation & 3];
  }
}
