// Stand-in for media3's DefaultDataSource (not served): only its Factory and the context it is built with.
package androidx.media3.datasource;

import android.content.Context;

public final class DefaultDataSource {
    public static final class Factory {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }
    }
}
