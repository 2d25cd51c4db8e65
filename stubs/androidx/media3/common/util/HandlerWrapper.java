// Stand-in for media3's HandlerWrapper (not served): only post, which BiometricWalletPlugin's library roles call.
package androidx.media3.common.util;

public interface HandlerWrapper {
    boolean post(Runnable runnable);
}
