package lambdas;

import android.content.SharedPreferences;

import androidx.camera.core.ImageAnalysis;

/**
 * One object serving several callbacks. kind selects the role, and target holds what that role captured.
 */
public final class ConfigReader {
  public final int kind;
  public final Object target;

  public ConfigReader(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /** The scanner's analysis (target): frames are turned for this display rotation, a Surface.ROTATION_* value. */
  public void setRotation(int rotation) {
    ((ImageAnalysis) target).setTargetRotation(rotation);
  }

  /** Reads back the value stored under key in the store's preferences (target), or null. */
  public String read(String key) {
    return ((SharedPreferences) target).getString(key, null);
  }
}
