// Stand-in for media3 ExoPlayerImpl's component listener, as renderer events reach it.
package audio;

import player.ListenerHub;

public final class AudioListener {
    public final ListenerHub hub;

    public AudioListener(ListenerHub hub) {
        this.hub = hub;
    }
}
