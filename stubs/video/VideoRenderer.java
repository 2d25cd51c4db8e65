// Stand-in for media3's video renderer with its VideoRendererEventListener.EventDispatcher (keeps the last size reported).
package video;

import media.VideoSize;

public final class VideoRenderer {
    public static final class EventDispatcher {
        public VideoSize size;

        public void sizeChanged(VideoSize size) {
            this.size = size;
        }
    }

    public final EventDispatcher eventDispatcher = new EventDispatcher();
}
