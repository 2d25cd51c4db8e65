// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): the spatializer state listener.
package spatial;

import android.media.Spatializer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public final class SpatializerListener implements Spatializer.OnSpatializerStateChangedListener {
    public final DefaultTrackSelector helper;

    public SpatializerListener(DefaultTrackSelector helper) {
        this.helper = helper;
    }

    @Override
    public void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
    }

    @Override
    public void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
    }
}
