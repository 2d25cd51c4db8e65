// Stand-in for the media3 lambda that hands an audio renderer event to the player's listener set.
package lambdas;

import java.util.List;
import player.AudioConfig;

public final class ListenerUtil {
    @SuppressWarnings("unchecked")
    public static void dispatch(Object listenerSet, AudioConfig config) {
        ((List<Object>) listenerSet).add(config);
    }
}
