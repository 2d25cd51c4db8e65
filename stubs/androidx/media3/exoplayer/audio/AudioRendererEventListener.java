// Stand-in for media3's AudioRendererEventListener (ExoPlayer, not served): only its EventDispatcher, which holds the
// player's component listener.
package androidx.media3.exoplayer.audio;

import androidx.media3.exoplayer.ExoPlayerImpl;

public interface AudioRendererEventListener {
    final class EventDispatcher {
        public final ExoPlayerImpl.ComponentListener listener;

        public EventDispatcher(ExoPlayerImpl.ComponentListener listener) {
            this.listener = listener;
        }
    }
}
