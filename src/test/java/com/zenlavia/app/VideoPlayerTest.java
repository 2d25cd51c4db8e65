/*
 * Drives the video-player plugin's pigeon channels through Dart against a launched MainActivity,
 * checking each reply and then the volume held by the underlying ExoPlayerImpl. Volume and speed
 * are set before play, so playback advances at 2.0 once the main looper is idled. A second test
 * calls a ChannelHandler directly with a player that is not an ExoPlayerImpl to see the error
 * envelope. A third checks that a write failure inside MessageWriter reaches its connection's
 * callbacks.
 */
package com.zenlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ExoPlayerImpl;
import app.tasks.MessageWriter;
import bridge.ChannelHandler;
import io.flutter.plugins.videoplayer.VideoPlayer;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String API = "dev.flutter.pigeon.video_player_android.VideoPlayerInstanceApi.";

    @Test
    public void setsVolumeAndSpeedPlaysSeeksAndReadsThePositionBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dart dart = new Dart(activity);
        // The reply expected from each call that returns nothing: a one-element list holding null.
        List<Object> ok = Collections.singletonList(null);
        assertEquals(ok, dart.send(API + "setVolume.0", List.of(0.5)));
        assertEquals(ok, dart.send(API + "setPlaybackSpeed.0", List.of(2.0)));
        assertEquals(ok, dart.send(API + "play.0", null));
        assertEquals(ok, dart.send(API + "seekTo.0", List.of(1000L)));
        // Playing at speed 2.0 from the 1000 ms seek for 500 ms of looper time gives the 2000 ms
        // read back: 1000 + 500 × 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(2000L), dart.send(API + "getCurrentPosition.0", null));
        assertEquals(ok, dart.send(API + "pause.0", null));
        // The clock moves another 500 ms after pause, yet the buffered position read back is still
        // 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(2000L), dart.send(API + "getBufferedPosition.0", null));
        // The cast reaches the concrete player to read back the 0.5 sent over the channel.
        assertEquals(0.5f, ((ExoPlayerImpl) activity.videoPlayer.exoPlayer).getVolume(), 0f);
    }

    @Test
    public void answersAnErrorWhenThePlayerIsOfAnotherType() {
        // An ExoPlayer that is not an ExoPlayerImpl, so the handler's cast to the concrete player
        // fails.
        ExoPlayer other = new ExoPlayer() {
            @Override public void setVolume(float volume) {}
            @Override public void setPlaybackSpeed(float speed) {}
            @Override public void setRepeatMode(int repeatMode) {}
            @Override public List<?> getCurrentTracks() { return List.of(); }
        };
        List<Object> replies = new ArrayList<>();
        // onMessage hands its reply to the callback, so a list collects it; the message itself is
        // null.
        new ChannelHandler(new VideoPlayer(other), 4).onMessage(null, replies::add);
        List<?> error = (List<?>) replies.get(0);
        // An error reply has three elements (code, message, details), and the code is the thrown
        // exception's simple class name.
        assertEquals(3, error.size());
        assertEquals("ClassCastException", error.get(0));
    }

    @Test
    public void anRtspMessageThatCannotBeWrittenReachesTheCallbacks() {
        IOException reset = new IOException("connection reset");
        MessageWriter writer = new MessageWriter(new OutputStream() {
            @Override public void write(int b) throws IOException {
                throw reset;
            }
        });
        writer.send(List.of("OPTIONS rtsp://localhost/ RTSP/1.0", "CSeq: 1", "", ""));
        // assertSame requires the very exception the stream threw, not a wrapper around it.
        assertSame(reset, writer.connection.callbacks.sendingFailure);
    }
}
