// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): a subtitle parser factory (Media3's SubtitleParser.Factory).
package extract;

public interface OutputFactory {
}
