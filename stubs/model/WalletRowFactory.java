// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): a track output (Media3's TrackOutput).
package model;

public interface WalletRowFactory {
}
