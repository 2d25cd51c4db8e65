// Stand-in for the media3 listener hub that leads to its ExoPlayerImpl.
package player;

public final class ListenerHub {
    public final PlayerImpl owner;

    public ListenerHub(PlayerImpl owner) {
        this.owner = owner;
    }
}
