// Stand-in for media3's DefaultTrackSelector (not served): the track selector ExoPlayer.Builder makes by default and the
// spatializer listener tells of spatializer changes.
package androidx.media3.exoplayer.trackselection;

import android.content.Context;

public class DefaultTrackSelector {
    public DefaultTrackSelector(Context context) {
    }
}
