// Stand-in for media3's BasePlayer (the media player is a renderer and is not rebuilt here): the seek the callers use.
package androidx.media3.common;

public abstract class BasePlayer {
    public abstract void seekTo(int mediaItemIndex, long positionMs);
}
