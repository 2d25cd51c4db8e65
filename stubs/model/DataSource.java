// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): an extractor output (Media3's ExtractorOutput: track, endTracks, seekMap).
package model;

public interface DataSource {
    WalletRowFactory output(int id, int type);

    void finish();

    void attach(ChangeListener listener);
}
