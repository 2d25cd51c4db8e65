/*
 * Value holder for a wallet's three encrypted secrets (private key, mnemonic, Tron private key),
 * with field-by-field equals, hashCode and toString.
 */
package app.call;

import util.HashUtil;

import kotlin.jvm.internal.Intrinsics;

public final class WalletSecretBundle {
    public final String encryptedPrivateKey;
    public final String encryptedMnemonic;
    public final String encryptedTronPrivateKey;

    @Override
    public final boolean equals(Object obj) {
        // Fields are compared null-safely with Intrinsics.areEqual, so two bundles whose mnemonic
        // is null on both sides are equal.
        if (this != obj) {
            if (!(obj instanceof WalletSecretBundle)) {
                return false;
            }
            WalletSecretBundle other = (WalletSecretBundle) obj;
            if (!Intrinsics.areEqual(this.encryptedPrivateKey, other.encryptedPrivateKey)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.encryptedMnemonic, other.encryptedMnemonic)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.encryptedTronPrivateKey, other.encryptedTronPrivateKey)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // encryptedPrivateKey and encryptedTronPrivateKey are dereferenced directly, so hashCode
        // throws NullPointerException if either is null, even though equals accepts nulls. The
        // mnemonic's share comes from HashUtil.hashStep.
        int partial = HashUtil.hashStep(this.encryptedPrivateKey.hashCode() * 31, 31, this.encryptedMnemonic);
        return this.encryptedTronPrivateKey.hashCode() + partial;
    }

    @Override
    public final String toString() {
        // The builder is given all three encrypted strings as they are.
        String privateKey = this.encryptedPrivateKey;
        String mnemonic = this.encryptedMnemonic;
        return HashUtil.closeWith(
                new StringBuilder().append("WalletSecretBundle(encryptedPrivateKey=").append(privateKey).append(", encryptedMnemonic=").append(mnemonic).append(", encryptedTronPrivateKey="),
                this.encryptedTronPrivateKey,
                ")"
        );
    }

    /**
     * The strings are stored as given, with no null checks.
     */
    public WalletSecretBundle(String encryptedPrivateKey, String encryptedMnemonic, String encryptedTronPrivateKey) {
        this.encryptedPrivateKey = encryptedPrivateKey;
        this.encryptedMnemonic = encryptedMnemonic;
        this.encryptedTronPrivateKey = encryptedTronPrivateKey;
    }
}
