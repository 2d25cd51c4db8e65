// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): the listener bridge of the component built on two handlers.
package app.biometric;

import audio.Settings;
import androidx.media3.common.util.HandlerWrapper;

public final class ListenerBridge {
    public final Object owner;
    public final HandlerWrapper handler;
    public final Settings settings;

    public ListenerBridge(Object owner, HandlerWrapper handler, Settings settings) {
        this.owner = owner;
        this.handler = handler;
        this.settings = settings;
    }
}
