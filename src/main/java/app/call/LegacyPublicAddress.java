/*
 * One public address: a chain label, the address text and an optional numeric id. The constructor
 * takes these in the order chain, nativeId, address.
 */
package app.call;

import kotlin.jvm.internal.Intrinsics;

public final class LegacyPublicAddress {
    public final String chain;
    public final String address;
    /**
     * Null when the source had no id or its value did not fit in an int.
     */
    public final Integer nativeId;

    public LegacyPublicAddress(String chain, Integer nativeId, String address) {
        this.chain = chain;
        this.address = address;
        this.nativeId = nativeId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LegacyPublicAddress)) {
            return false;
        }
        LegacyPublicAddress legacyPublicAddress = (LegacyPublicAddress) obj;
        // Each field is compared null-safely here.
        return Intrinsics.areEqual(this.chain, legacyPublicAddress.chain) && Intrinsics.areEqual(this.address, legacyPublicAddress.address) && Intrinsics.areEqual(this.nativeId, legacyPublicAddress.nativeId);
    }

    @Override
    public final int hashCode() {
        // Hashing dereferences chain and address directly, so these two must be non-null; a null
        // nativeId adds 0.
        int iHashCode = ((this.chain.hashCode() * 31) + this.address.hashCode()) * 31;
        Integer nativeId = this.nativeId;
        return iHashCode + (nativeId == null ? 0 : nativeId.hashCode());
    }

    @Override
    public final String toString() {
        return "LegacyPublicAddress(chain=" + this.chain + ", address=" + this.address + ", nativeId=" + this.nativeId + ')';
    }
}
