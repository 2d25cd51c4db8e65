/*
 * Describes a file by whether it exists, its length, its last-modified value and a SHA-256 string.
 * Two snapshots are equal only if all four fields match.
 */
package app.call;

import kotlin.jvm.internal.Intrinsics;

public final class LegacySqliteFileSnapshot {
    public final boolean exists;
    public final long length;
    public final long lastModified;
    public final String sha256;

    /**
     * The parameter order (length, lastModified, sha256, exists) differs from the field order.
     * Only sha256 is null-checked, and a null value is rejected at once.
     */
    public LegacySqliteFileSnapshot(long length, long lastModified, String sha256, boolean exists) {
        Intrinsics.checkNotNullParameter(sha256, "sha256");
        this.exists = exists;
        this.length = length;
        this.lastModified = lastModified;
        this.sha256 = sha256;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LegacySqliteFileSnapshot)) {
            return false;
        }
        LegacySqliteFileSnapshot legacySqliteFileSnapshot = (LegacySqliteFileSnapshot) obj;
        // Because the hash string is compared too, two snapshots with the same length and time but
        // different content hashes are not equal.
        return this.exists == legacySqliteFileSnapshot.exists && this.length == legacySqliteFileSnapshot.length && this.lastModified == legacySqliteFileSnapshot.lastModified && Intrinsics.areEqual(this.sha256, legacySqliteFileSnapshot.sha256);
    }

    @Override
    public final int hashCode() {
        return (((((Boolean.hashCode(this.exists) * 31) + Long.hashCode(this.length)) * 31) + Long.hashCode(this.lastModified)) * 31) + this.sha256.hashCode();
    }

    @Override
    public final String toString() {
        return "LegacySqliteFileSnapshot(exists=" + this.exists + ", length=" + this.length + ", lastModified=" + this.lastModified + ", sha256=" + this.sha256 + ')';
    }
}
