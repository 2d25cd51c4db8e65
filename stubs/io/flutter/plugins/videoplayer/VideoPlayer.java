// Stand-in for the video_player plugin's VideoPlayer (the Flutter plugin is not served here): one player's instance
// API over its ExoPlayer, with only the members the message handlers call.
package io.flutter.plugins.videoplayer;

import androidx.media3.exoplayer.ExoPlayer;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayer {
    public final ExoPlayer exoPlayer;

    public VideoPlayer(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public void setLooping(boolean looping) {
        exoPlayer.setRepeatMode(looping ? ExoPlayer.REPEAT_MODE_ALL : ExoPlayer.REPEAT_MODE_OFF);
    }

    public void setVolume(double volume) {
        exoPlayer.setVolume((float) volume);
    }

    public void setPlaybackSpeed(double speed) {
        exoPlayer.setPlaybackSpeed((float) speed);
    }

    /** The current media's audio track groups. */
    public List<Object> getAudioTracks() {
        return new ArrayList<>(exoPlayer.getCurrentTracks());
    }

    /** Selects a track of an audio track group of the current media (the renderer stand-in has none to select). */
    public void selectAudioTrack(long groupIndex, long trackIndex) {
        List<?> groups = exoPlayer.getCurrentTracks();
        if (groupIndex < 0 || groupIndex >= groups.size()) {
            throw new IllegalArgumentException("No audio track group " + groupIndex + " (of " + groups.size() + ")");
        }
    }
}
