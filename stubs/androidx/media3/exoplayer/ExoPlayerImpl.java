// Stand-in for media3's ExoPlayerImpl (ExoPlayer, not served; the renderer is not rebuilt): the skip-silence flag,
// its listener set, and the component listener that the audio renderer's event dispatcher calls back.
package androidx.media3.exoplayer;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public class ExoPlayerImpl {
    public boolean skipSilenceEnabled;
    public final ListenerSet<Player.Listener> listeners = new ListenerSet<>();

    public static final class ComponentListener {
        public final ExoPlayerImpl player;

        public ComponentListener(ExoPlayerImpl player) {
            this.player = player;
        }
    }
}
