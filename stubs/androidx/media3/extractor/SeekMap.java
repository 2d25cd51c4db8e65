// Stand-in for media3's SeekMap (not served), as BiometricWalletPlugin's library roles hand it on.
package androidx.media3.extractor;

public interface SeekMap {
}
