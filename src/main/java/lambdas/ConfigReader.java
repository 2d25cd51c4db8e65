package lambdas;

import call.runtime.CallRuntimePlugin;

import callbacks.ValueCallback;

import io.flutter.plugin.common.MethodChannel;

/**
 * A callback whose role is chosen by kind. Kind 13: the call runtime's event sink, which pushes
 * each event map to Dart as "onEvent" on the plugin's channel.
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
}
