// Stand-in for media3's SubtitleParser (not served): only its Factory, which BiometricWalletPlugin's library roles hold.
package androidx.media3.extractor.text;

public interface SubtitleParser {
    interface Factory {
    }
}
