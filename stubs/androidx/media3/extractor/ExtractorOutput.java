// Stand-in for media3's ExtractorOutput (not served): the track, endTracks and seekMap calls BiometricWalletPlugin's library roles pass on.
package androidx.media3.extractor;

public interface ExtractorOutput {
    TrackOutput track(int id, int type);

    void endTracks();

    void seekMap(SeekMap seekMap);
}
