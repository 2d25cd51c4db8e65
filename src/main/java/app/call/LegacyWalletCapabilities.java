/*
 * Holds everything LegacyWalletInspector.inspect concludes about one legacy wallet row: its source
 * id, the chosen public identity and how strong it is, the address-list outcome, and whether the
 * row needs recovery, is read-only or can sign. Every value is computed in inspect, and this class
 * only carries them and gives value equality over all thirteen fields.
 */
package app.call;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class LegacyWalletCapabilities {
    /**
     * inspect builds this from a fixed prefix plus the row id.
     */
    public final String sourceId;
    /**
     * Starts with "pubkey:", "address:" or "row:", matching identityStrength "public_key",
     * "public_address" or "row".
     */
    public final String publicIdentity;
    public final String identityStrength;
    /**
     * Copied from LegacyAddressListResult.status: one of "missing", "empty", "oversized",
     * "invalid" or "valid".
     */
    public final String addressListStatus;
    public final String addressListError;
    /**
     * Declared as Object but always given a List.
     */
    public final Object publicAddresses;
    public final List fallbackPublicAddresses;
    public final boolean hasEncryptedPrivateKey;
    /**
     * inspect sets this to true exactly when recoveryReasons is non-empty.
     */
    public final boolean recoveryCandidate;
    public final List recoveryReasons;
    public final List diagnosticReasons;
    /**
     * inspect sets this to true for watch-only rows and for any recovery candidate.
     */
    public final boolean readOnly;
    /**
     * inspect sets this to true only for a non-watch-only row with an encrypted private key, no
     * recovery reasons and an identity taken from a public key.
     */
    public final boolean canSign;

    /**
     * Only sourceId, publicIdentity and identityStrength are null-checked. equals and hashCode
     * still dereference addressListStatus and every list field, so callers must pass those
     * non-null too.
     */
    public LegacyWalletCapabilities(String sourceId, String publicIdentity, String identityStrength, String addressListStatus, String addressListError, List publicAddresses, List fallbackPublicAddresses, boolean hasEncryptedPrivateKey, boolean recoveryCandidate, List recoveryReasons, List diagnosticReasons, boolean readOnly, boolean canSign) {
        Intrinsics.checkNotNullParameter(sourceId, "sourceId");
        Intrinsics.checkNotNullParameter(publicIdentity, "publicIdentity");
        Intrinsics.checkNotNullParameter(identityStrength, "identityStrength");
        this.sourceId = sourceId;
        this.publicIdentity = publicIdentity;
        this.identityStrength = identityStrength;
        this.addressListStatus = addressListStatus;
        this.addressListError = addressListError;
        this.publicAddresses = publicAddresses;
        this.fallbackPublicAddresses = fallbackPublicAddresses;
        this.hasEncryptedPrivateKey = hasEncryptedPrivateKey;
        this.recoveryCandidate = recoveryCandidate;
        this.recoveryReasons = recoveryReasons;
        this.diagnosticReasons = diagnosticReasons;
        this.readOnly = readOnly;
        this.canSign = canSign;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LegacyWalletCapabilities)) {
            return false;
        }
        LegacyWalletCapabilities legacyWalletCapabilities = (LegacyWalletCapabilities) obj;
        // addressListError is the only field beyond the first three that is compared null-safely;
        // booleans are compared with ==.
        return Intrinsics.areEqual(this.sourceId, legacyWalletCapabilities.sourceId) && Intrinsics.areEqual(this.publicIdentity, legacyWalletCapabilities.publicIdentity) && Intrinsics.areEqual(this.identityStrength, legacyWalletCapabilities.identityStrength) && this.addressListStatus.equals(legacyWalletCapabilities.addressListStatus) && Intrinsics.areEqual(this.addressListError, legacyWalletCapabilities.addressListError) && this.publicAddresses.equals(legacyWalletCapabilities.publicAddresses) && this.fallbackPublicAddresses.equals(legacyWalletCapabilities.fallbackPublicAddresses) && this.hasEncryptedPrivateKey == legacyWalletCapabilities.hasEncryptedPrivateKey && this.recoveryCandidate == legacyWalletCapabilities.recoveryCandidate && this.recoveryReasons.equals(legacyWalletCapabilities.recoveryReasons) && this.diagnosticReasons.equals(legacyWalletCapabilities.diagnosticReasons) && this.readOnly == legacyWalletCapabilities.readOnly && this.canSign == legacyWalletCapabilities.canSign;
    }

    @Override
    public final int hashCode() {
        int iHashCode = ((((((this.sourceId.hashCode() * 31) + this.publicIdentity.hashCode()) * 31) + this.identityStrength.hashCode()) * 31) + this.addressListStatus.hashCode()) * 31;
        String error = this.addressListError;
        // A null addressListError adds 0. The fields are folded in the same order that equals
        // checks them.
        return ((((((((((((((((iHashCode + (error == null ? 0 : error.hashCode())) * 31) + this.publicAddresses.hashCode()) * 31) + this.fallbackPublicAddresses.hashCode()) * 31) + Boolean.hashCode(this.hasEncryptedPrivateKey)) * 31) + Boolean.hashCode(this.recoveryCandidate)) * 31) + this.recoveryReasons.hashCode()) * 31) + this.diagnosticReasons.hashCode()) * 31) + Boolean.hashCode(this.readOnly)) * 31) + Boolean.hashCode(this.canSign);
    }

    @Override
    public final String toString() {
        return "LegacyWalletCapabilities(sourceId=" + this.sourceId + ", publicIdentity=" + this.publicIdentity + ", identityStrength=" + this.identityStrength + ", addressListStatus=" + this.addressListStatus + ", addressListError=" + this.addressListError + ", publicAddresses=" + this.publicAddresses + ", fallbackPublicAddresses=" + this.fallbackPublicAddresses + ", hasEncryptedPrivateKey=" + this.hasEncryptedPrivateKey + ", recoveryCandidate=" + this.recoveryCandidate + ", recoveryReasons=" + this.recoveryReasons + ", diagnosticReasons=" + this.diagnosticReasons + ", readOnly=" + this.readOnly + ", canSign=" + this.canSign + ')';
    }
}
