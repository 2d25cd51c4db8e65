package app.call;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

/**
 * The default behaviour deletes the database file on corruption, and this handler does not.
 */
public final class SilentCorruptionHandler implements DatabaseErrorHandler {
    @Override
    public final void onCorruption(SQLiteDatabase database) {
        // Leaves the corrupted database file in place.
    }
}
