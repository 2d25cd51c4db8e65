// Stand-in for media3's ExoPlayer interface (the media player is a renderer and is not rebuilt here): the members
// the video player plugin calls.
package androidx.media3.exoplayer;

import java.util.List;

public interface ExoPlayer {
    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ALL = 2;

    void setVolume(float volume);

    void setPlaybackSpeed(float speed);

    void setRepeatMode(int repeatMode);

    /** The track groups of the current media. */
    List<?> getCurrentTracks();
}
