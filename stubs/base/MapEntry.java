// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): a handler wrapper (Media3's HandlerWrapper.post).
package base;

public interface MapEntry {
    boolean post(Runnable runnable);
}
