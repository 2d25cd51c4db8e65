/*
 * Records a file's length, last-modified time and SHA-256 text as one value that is compared field
 * by field.
 */
package app.call;

import java.util.Objects;

public final class FileSnapshot
{
  public final long lastModified;
  
  public final long length;
  
  public final String sha256;
  
  /**
   * Arguments arrive as length, hash, then time, unlike the field order, so callers must pass them
   * in this order.
   */
  public FileSnapshot(long length, String sha256, long lastModified)
  {
    this.length = length;
    this.lastModified = lastModified;
    this.sha256 = sha256;
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if (!(other instanceof FileSnapshot)) {
      return false;
    }
    FileSnapshot localFileSnapshot = (FileSnapshot)other;
    if (length != localFileSnapshot.length) {
      return false;
    }
    if (lastModified != localFileSnapshot.lastModified) {
      return false;
    }
    return Objects.equals(sha256, localFileSnapshot.sha256);
  }
  
  @Override
  public final int hashCode()
  {
    // Combines the same three fields as equals, so equal snapshots give equal hashes.
    int result = Long.hashCode(length);
    result = result * 31 + Long.hashCode(lastModified);
    result = result * 31 + sha256.hashCode();
    return result;
  }
  
  @Override
  public final String toString()
  {
    return "FileSnapshot(length=" + length + ", lastModified=" + lastModified + ", sha256=" + sha256 + ")";
  }
}
