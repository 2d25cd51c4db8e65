// Stand-in for media3's Player (ExoPlayer, not served; the renderer is not rebuilt): only the listener callback the
// tree sends.
package androidx.media3.common;

public interface Player {
    interface Listener {
        default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        }
    }
}
