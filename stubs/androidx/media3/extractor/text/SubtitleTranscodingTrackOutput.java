// Stand-in for media3's SubtitleTranscodingTrackOutput (not served): the track output it wraps, its parser factory, and
// whether its tracks have ended.
package androidx.media3.extractor.text;

import androidx.media3.extractor.TrackOutput;

public final class SubtitleTranscodingTrackOutput implements TrackOutput {
    public final TrackOutput delegate;
    public final SubtitleParser.Factory factory;
    public boolean finished;

    public SubtitleTranscodingTrackOutput(TrackOutput delegate, SubtitleParser.Factory factory) {
        this.delegate = delegate;
        this.factory = factory;
    }
}
