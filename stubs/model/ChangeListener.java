// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): a seek map (Media3's SeekMap).
package model;

public interface ChangeListener {
}
