/*
 * Holds the outcome of parsing a stored address-list JSON: a status word, an optional error code,
 * the entries that parsed, and the fallback addresses to use in their place. Equality and hashing
 * cover all four fields.
 */
package app.call;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class LegacyAddressListResult {
    public final String status;
    public final String error;
    /**
     * Declared as Object but always built from a List, and LegacyWalletInspector casts it back to
     * List.
     */
    public final Object publicAddresses;
    /**
     * LegacyWalletInspector sets this to an empty list when status is "valid" and to its fallback
     * list for every other status.
     */
    public final List fallbackPublicAddresses;

    public LegacyAddressListResult(List publicAddresses, List fallbackPublicAddresses, String status, String error) {
        this.status = status;
        this.error = error;
        this.publicAddresses = publicAddresses;
        this.fallbackPublicAddresses = fallbackPublicAddresses;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LegacyAddressListResult)) {
            return false;
        }
        LegacyAddressListResult legacyAddressListResult = (LegacyAddressListResult) obj;
        // Only error is compared null-safely; the other three fields are dereferenced, so they
        // must be non-null.
        return this.status.equals(legacyAddressListResult.status) && Intrinsics.areEqual(this.error, legacyAddressListResult.error) && this.publicAddresses.equals(legacyAddressListResult.publicAddresses) && this.fallbackPublicAddresses.equals(legacyAddressListResult.fallbackPublicAddresses);
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.status.hashCode() * 31;
        String error = this.error;
        // A null error adds 0 before the next multiply by 31.
        return ((((iHashCode + (error == null ? 0 : error.hashCode())) * 31) + this.publicAddresses.hashCode()) * 31) + this.fallbackPublicAddresses.hashCode();
    }

    @Override
    public final String toString() {
        return "LegacyAddressListResult(status=" + this.status + ", error=" + this.error + ", publicAddresses=" + this.publicAddresses + ", fallbackPublicAddresses=" + this.fallbackPublicAddresses + ')';
    }
}
