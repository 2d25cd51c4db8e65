package lambdas;

/**
 * A callback whose role is chosen by kind. Kind 14: the scanner's display rotation follower, which
 * turns the camera's analysis (target) to the display.
 */
public final class ConfigReader {

    public final int kind;

    public final Object target;

    public ConfigReader(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Turns the analysis (target) to a display rotation, a Surface.ROTATION_* value. */
    public void setRotation(int rotation) {
        ((androidx.camera.core.ImageAnalysis) this.target).setTargetRotation(rotation);
    }

    /** Reads back the value stored under key in the store's preferences (target), or null. */
    public String read(String key) {
        return ((android.content.SharedPreferences) this.target).getString(key, null);
    }
}
