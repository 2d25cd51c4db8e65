// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): the settings the listener bridge is built with.
package audio;

public class Settings {
}
