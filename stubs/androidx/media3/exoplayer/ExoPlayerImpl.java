// Stand-in for media3's ExoPlayerImpl (the media player is a renderer and is not rebuilt here): nothing is loaded or
// decoded, so there are no tracks; it keeps the state the calls set (playing or paused, the position after a seek,
// volume, speed, repeat mode) and reports it back, the position moving on the clock at the set speed while playing;
// and the skip-silence flag, its listener set, and the component listener that the audio renderer's event dispatcher
// calls back.
package androidx.media3.exoplayer;

import android.os.Looper;
import android.os.SystemClock;
import androidx.media3.common.BasePlayer;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;
import java.util.Collections;
import java.util.List;

public final class ExoPlayerImpl extends BasePlayer implements ExoPlayer {
    public boolean skipSilenceEnabled;
    public final ListenerSet<Player.Listener> listeners = new ListenerSet<>();
    private final Looper applicationLooper;
    private boolean playWhenReady;
    private int mediaItemIndex;
    private long positionMs;
    private long sinceMs = SystemClock.elapsedRealtime();
    private float volume = 1f;
    private float speed = 1f;
    private int repeatMode = REPEAT_MODE_OFF;

    /** A player used from the thread that creates it. */
    public ExoPlayerImpl() {
        applicationLooper = Looper.myLooper();
    }

    public void verifyApplicationThread() {
        if (Looper.myLooper() != applicationLooper) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    public void updatePlayWhenReady(int changeReason, boolean playWhenReady) {
        moveTo(getCurrentPosition());
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs) {
        verifyApplicationThread();
        this.mediaItemIndex = mediaItemIndex;
        moveTo(Math.max(0, positionMs));
    }

    public int getCurrentMediaItemIndex() {
        return mediaItemIndex;
    }

    public long getCurrentPosition() {
        return playWhenReady ? positionMs + (long) ((SystemClock.elapsedRealtime() - sinceMs) * speed) : positionMs;
    }

    /** Nothing is loaded ahead of the playhead. */
    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        moveTo(getCurrentPosition());
        this.speed = speed;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public List<?> getCurrentTracks() {
        return Collections.emptyList();
    }

    private void moveTo(long positionMs) {
        this.positionMs = positionMs;
        sinceMs = SystemClock.elapsedRealtime();
    }

    public static final class ComponentListener {
        public final ExoPlayerImpl player;

        public ComponentListener(ExoPlayerImpl player) {
            this.player = player;
        }
    }
}
