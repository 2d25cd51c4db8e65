// Stand-in for a media player's default data source factory (media3's DefaultDataSource.Factory, not served).
package lambdas;

import android.content.Context;

public class ContextHelper {
    public final Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }
}
