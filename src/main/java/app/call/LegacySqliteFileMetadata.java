/*
 * Value holder for a file's existence flag, length and last-modified value. Equality and hashing
 * use all three.
 */
package app.call;

public final class LegacySqliteFileMetadata {
    public final boolean exists;
    public final long length;
    public final long lastModified;

    public LegacySqliteFileMetadata(boolean exists, long length, long lastModified) {
        this.exists = exists;
        this.length = length;
        this.lastModified = lastModified;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LegacySqliteFileMetadata)) {
            return false;
        }
        LegacySqliteFileMetadata legacySqliteFileMetadata = (LegacySqliteFileMetadata) obj;
        return this.exists == legacySqliteFileMetadata.exists && this.length == legacySqliteFileMetadata.length && this.lastModified == legacySqliteFileMetadata.lastModified;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with the usual multiply-by-31 step, in the same order that
        // equals checks them.
        return (((Boolean.hashCode(this.exists) * 31) + Long.hashCode(this.length)) * 31) + Long.hashCode(this.lastModified);
    }

    @Override
    public final String toString() {
        return "LegacySqliteFileMetadata(exists=" + this.exists + ", length=" + this.length + ", lastModified=" + this.lastModified + ')';
    }
}
