/*
 * Pairs the snapshot of a SQLite database file with the snapshot of its write-ahead log file, and
 * compares and hashes the two together.
 */
package app.call;

import kotlin.jvm.internal.Intrinsics;

public final class LegacySqliteSnapshot {
    public final LegacySqliteFileSnapshot database;
    public final LegacySqliteFileSnapshot wal;

    public LegacySqliteSnapshot(LegacySqliteFileSnapshot database, LegacySqliteFileSnapshot wal) {
        this.database = database;
        this.wal = wal;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LegacySqliteSnapshot)) {
            return false;
        }
        LegacySqliteSnapshot legacySqliteSnapshot = (LegacySqliteSnapshot) obj;
        // The null-safe comparison allows null members here, but hashCode dereferences both, so
        // both must be non-null to be hashed.
        return Intrinsics.areEqual(this.database, legacySqliteSnapshot.database) && Intrinsics.areEqual(this.wal, legacySqliteSnapshot.wal);
    }

    @Override
    public final int hashCode() {
        return (this.database.hashCode() * 31) + this.wal.hashCode();
    }

    @Override
    public final String toString() {
        return "LegacySqliteSnapshot(database=" + this.database + ", wal=" + this.wal + ')';
    }
}
