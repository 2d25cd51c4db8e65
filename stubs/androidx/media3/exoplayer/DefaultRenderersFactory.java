// Stand-in for media3's DefaultRenderersFactory (not served): the context it is built with.
package androidx.media3.exoplayer;

import android.content.Context;

public class DefaultRenderersFactory {
    public final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
