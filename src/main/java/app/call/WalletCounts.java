/*
 * Holds three wallet counts as an immutable value, with equality, hashing and text form built from
 * all three fields.
 */
package app.call;

public final class WalletCounts {
  public final long active;
  
  public final long archived;
  
  public final long total;
  
  /**
   * Parameters come in the order total, active, archived, not the order the fields are declared,
   * and nothing checks how the three values relate.
   */
  public WalletCounts(long total, long active, long archived) {
    this.total = total;
    this.active = active;
    this.archived = archived;
  }
  
  @Override
  public final boolean equals(Object other) {
    if (this == other)
      return true; 
    if (!(other instanceof WalletCounts))
      return false; 
    WalletCounts counts = (WalletCounts) other;
    // Two instances are equal only when total, active and archived all match.
    return (this.total != counts.total) ? false : ((this.active != counts.active) ? false : ((this.archived != counts.archived) ? false : true));
  }
  
  @Override
  public final int hashCode() {
    // Combines the three long hashes with multiplier 31, taken in the order total, active,
    // archived.
    return (Long.hashCode(this.total) * 31 + Long.hashCode(this.active)) * 31 + Long.hashCode(this.archived);
  }
  
  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("WalletCounts(total=");
    builder.append(this.total);
    builder.append(", active=");
    builder.append(this.active);
    builder.append(", archived=");
    builder.append(this.archived);
    builder.append(")");
    return builder.toString();
  }
}
