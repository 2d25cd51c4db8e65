// Stand-in for androidx.core's ResourcesCompat.FontCallback: keeps the typeface it was handed.
package fonts;

import android.graphics.Typeface;

public class FontCallback {
    public Typeface retrieved;

    public void deliver(Typeface typeface) {
        retrieved = typeface;
    }
}
