package com.zenlavia.app;

import android.content.Intent;
import android.os.Bundle;
import androidx.media3.exoplayer.ExoPlayerImpl;
import app.datastore.Repository;
import bridge.ChannelHandler;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugins.videoplayer.VideoPlayer;

/** The start: creates the app's plugins and handlers and registers each on the engine's messenger. */
public class MainActivity extends FlutterActivity {
    /** The video player plugin's instance API, in ChannelHandler's operation order; channels end in the player's id. */
    static final String[] VIDEO_PLAYER_METHODS = {"selectAudioTrack", "setLooping", "setVolume", "setPlaybackSpeed",
            "play", "pause", "seekTo", "getCurrentPosition", "getBufferedPosition", "getAudioTracks"};
    static final String VIDEO_PLAYER_CHANNEL = "dev.flutter.pigeon.video_player_android.VideoPlayerInstanceApi.";
    static final String PREFERENCES_CHANNEL = "io.zenlavia/shared_preferences";
    VideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        videoPlayer = new VideoPlayer(new ExoPlayerImpl());
        for (int op = 0; op < VIDEO_PLAYER_METHODS.length; op++) {
            new BasicMessageChannel<>(messenger, VIDEO_PLAYER_CHANNEL + VIDEO_PLAYER_METHODS[op] + ".0",
                    StandardMessageCodec.INSTANCE).setMessageHandler(new ChannelHandler(videoPlayer, op));
        }
        new MethodChannel(messenger, PREFERENCES_CHANNEL).setMethodCallHandler(new Repository(getApplicationContext()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        for (String method : VIDEO_PLAYER_METHODS) {
            flutterEngine.getDartExecutor().setMessageHandler(VIDEO_PLAYER_CHANNEL + method + ".0", null);
        }
        flutterEngine.getDartExecutor().setMessageHandler(PREFERENCES_CHANNEL, null);
        super.cleanUpFlutterEngine(flutterEngine);
    }
}
