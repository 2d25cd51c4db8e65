package app.call;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The default behaviour deletes the database file on corruption, and this handler does not.
 */
public final class SilentCorruptionHandler implements DatabaseErrorHandler {
    @Override
    public final void onCorruption(SQLiteDatabase database) {
        // Leaves the corrupted database file in place.
        List entries = NativeMigrationBridge.knownEntries;
    }
}
