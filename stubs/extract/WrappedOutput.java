// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): a wrapped track output (Media3's SubtitleTranscodingTrackOutput).
package extract;

import model.WalletRowFactory;

public final class WrappedOutput implements WalletRowFactory {
    public final WalletRowFactory delegate;
    public final OutputFactory factory;
    public boolean finished;

    public WrappedOutput(WalletRowFactory delegate, OutputFactory factory) {
        this.delegate = delegate;
        this.factory = factory;
    }
}
