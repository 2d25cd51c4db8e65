package app.biometric;

import audio.PrefsStore;

import data.Repository;

import lambdas.ContextHelper;

import model.EntryCodec;

import com.google.common.base.Supplier;

import collect.RepairResult;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import timing.Timeouts;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashMap;

/**
 * kind selects the object that get returns. Cases 1 to 3 build a new object on every call.
 */
public final class ProviderFactory implements Supplier<Object> {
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
                return new PrefsStore(context);
            case 2:
                EntryCodec codec = new EntryCodec();
                return new Repository(new ContextHelper(context), codec);
            case 3:
                return new DefaultTrackSelector(context);
            default:
                RepairResult repairResult = Timeouts.repair;
                Timeouts timeouts;
                // The instance is created once under the class lock. Later calls return the first
                // instance, whatever context they pass.
                synchronized (Timeouts.class) {
                    if (Timeouts.instance == null) {
                        if (context != null) {
                            // The singleton holds the application context, not the caller's.
                            context = context.getApplicationContext();
                        }
                        HashMap hashMap = new HashMap(8);
                        hashMap.put(0, 1000000L);
                        // -9223372036854775807 is Long.MIN_VALUE + 1. Keys 1, 6 and 8 are never
                        // set.
                        hashMap.put(2, -9223372036854775807L);
                        hashMap.put(3, -9223372036854775807L);
                        hashMap.put(4, -9223372036854775807L);
                        hashMap.put(5, -9223372036854775807L);
                        hashMap.put(10, -9223372036854775807L);
                        hashMap.put(9, -9223372036854775807L);
                        hashMap.put(7, -9223372036854775807L);
                        Timeouts.instance = new Timeouts(context, hashMap);
                    }
                    timeouts = Timeouts.instance;
                }
                return timeouts;
        }
    }
}
