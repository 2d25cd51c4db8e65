/*
 * Supplies audio and playback components through Guava's Supplier, with kind choosing what get()
 * builds from the stored context. Kinds 1 to 3 build a new renderers factory, media source factory
 * or track selector on every call. Kind 0 looks up the AudioManager service, and any other kind
 * returns the process-wide bandwidth meter, creating it on first use.
 */
package app.biometric;

import androidx.media3.exoplayer.DefaultRenderersFactory;

import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import androidx.media3.datasource.DefaultDataSource;

import androidx.media3.extractor.DefaultExtractorsFactory;

import com.google.common.base.Supplier;

import com.google.common.collect.ImmutableList;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashMap;

public final class ProviderFactory implements Supplier<Object> {
    /**
     * 0 to 3 pick a specific component; every other value, negative ones included, yields the
     * bandwidth meter.
     */
    public final int kind;
    public final Context context;

    public ProviderFactory(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        Context context = this.context;
        switch (this.kind) {
            case 0:
                return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            case 1:
                return new DefaultRenderersFactory(context);
            case 2:
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // Media sources read through a DefaultDataSource factory built from this context
                // and parse containers with the default extractors.
                return new DefaultMediaSourceFactory(new DefaultDataSource.Factory(context), extractorsFactory);
            case 3:
                return new DefaultTrackSelector(context);
            default:
                ImmutableList<Long> initialBitrateEstimates = DefaultBandwidthMeter.defaultInitialBitrateEstimates;
                DefaultBandwidthMeter bandwidthMeter;
                // The class lock ensures the meter is created only once. Later calls return the
                // same instance whatever context they pass, so only the first caller's context is
                // kept.
                synchronized (DefaultBandwidthMeter.class) {
                    if (DefaultBandwidthMeter.singletonInstance == null) {
                        if (context != null) {
                            // The application context is stored so the singleton does not hold on
                            // to a shorter-lived context. A null context is passed through
                            // unchanged.
                            context = context.getApplicationContext();
                        }
                        // Eight keys get initial estimates: key 0 gets 1000000, and keys 2, 3, 4,
                        // 5, 7, 9 and 10 all get the same negative value.
                        HashMap hashMap = new HashMap(8);
                        hashMap.put(0, 1000000L);
                        hashMap.put(2, -9223372036854775807L);
                        hashMap.put(3, -9223372036854775807L);
                        hashMap.put(4, -9223372036854775807L);
                        hashMap.put(5, -9223372036854775807L);
                        hashMap.put(10, -9223372036854775807L);
                        hashMap.put(9, -9223372036854775807L);
                        hashMap.put(7, -9223372036854775807L);
                        DefaultBandwidthMeter.singletonInstance = new DefaultBandwidthMeter(context, hashMap);
                    }
                    bandwidthMeter = DefaultBandwidthMeter.singletonInstance;
                }
                return bandwidthMeter;
        }
    }
}
