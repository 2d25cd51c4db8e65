// Stand-in for a media player's default renderers factory (media3's DefaultRenderersFactory, not served).
package audio;

import android.content.Context;

public class PrefsStore {
    public final Context context;

    public PrefsStore(Context context) {
        this.context = context;
    }
}
