// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): the track selector told of spatializer changes.
package spatial;

import android.content.Context;

public class SpatialAudioHelper {
    public SpatialAudioHelper() {
    }

    public SpatialAudioHelper(Context context) {
    }
}
