// Stand-in for the record plugin's recorder (not served): its configuration and its pending (running) recording.
package player;

import config.Playback;

public class PlaybackController {
    public Playback playback;
    public PendingFocus pending;
}
