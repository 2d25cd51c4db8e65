package lambdas;

import android.content.SharedPreferences;

import androidx.camera.core.ImageAnalysis;

import call.runtime.CallRuntimePlugin;

import callbacks.ValueCallback;

import io.flutter.plugin.common.MethodChannel;

/**
 * One object serving several callbacks. kind selects the role, and target holds what that role captured.
 * Kind 13: the call runtime's event sink, which pushes each event map to Dart as "onEvent" on the plugin's channel.
 */
public final class ConfigReader implements ValueCallback {

    public final int kind;

    public final Object target;

    public ConfigReader(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(Object value) {
        switch (this.kind) {
            case 13:
                ((MethodChannel) ((CallRuntimePlugin) this.target).channel).invokeMethod("onEvent", value);
                return null;
            default:
                throw new IllegalStateException("ConfigReader kind " + this.kind);
        }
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
