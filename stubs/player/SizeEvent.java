// Stand-in for media3's onVideoSizeChanged listener event.
package player;

import media.VideoSize;

public final class SizeEvent {
    public final VideoSize size;

    public SizeEvent(VideoSize size) {
        this.size = size;
    }
}
