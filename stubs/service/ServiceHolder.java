// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): the holder of the background worker (Crashlytics' user metadata).
package service;

public class ServiceHolder {
    public Object worker;
}
