/*
 * Redirects the two named preference lookups to the snapshots given at construction, so code
 * reading through this wrapper sees those snapshots rather than the files on disk.
 */
package app.call;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/** Hands the read-only snapshots to the storage cipher in place of the two secure-storage files. */
public final class DualPrefsContext extends ContextWrapper {
    public final SnapshotPreferences keyPrefs;
    public final SnapshotPreferences prefs;

    public DualPrefsContext(Context base, SnapshotPreferences keyPrefs, SnapshotPreferences prefs) {
        super(base);
        this.keyPrefs = keyPrefs;
        this.prefs = prefs;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        if ("FlutterSecureKeyStorage".equals(name)) {
            return keyPrefs;
        }
        if ("FlutterSecureStorage".equals(name)) {
            return prefs;
        }
        // Every other name, and a null name, goes to the wrapped context's real preference file.
        return super.getSharedPreferences(name, mode);
    }
}
