/*
 * Holds the wallet id, public key and generation whose bytes CipherAction passes as cipher AAD, so
 * a stored password decrypts only under the same three values.
 */
package app.call;

import java.nio.charset.StandardCharsets;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Binding of one encrypted wallet item to its wallet.
 * The AES-GCM AAD is the UTF-8 bytes of:
 * v3 + US + walletId + US + wallet public key + US + generation
 */
public final class VaultBinding {
    public final String walletId;
    public final String publicKey;
    public final String generation;

    public VaultBinding(String walletId, String publicKey, String generation) {
        this.walletId = walletId;
        this.publicKey = publicKey;
        this.generation = generation;
    }

    /**
     * Joins v3 and the three fields with U+001F and encodes the result as UTF-8; walletId w1, key
     * pk and generation 7 give the characters v3, w1, pk and 7, each pair separated by one U+001F.
     */
    public final byte[] toBytes() {
        var value = CollectionsKt.joinToString(
                CollectionsKt.listOf(new String[]{"v3", this.walletId, this.publicKey, this.generation}),
                "\u001f", "", "", -1, "...", null);
        var defaultCharset = StandardCharsets.UTF_8;
        Intrinsics.checkNotNullExpressionValue(defaultCharset, "UTF_8");
        var bytes = value.getBytes(defaultCharset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return bytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VaultBinding)) {
            return false;
        }
        var encryptionBinding = (VaultBinding) obj;
        return Intrinsics.areEqual(this.walletId, encryptionBinding.walletId) && Intrinsics.areEqual(this.publicKey, encryptionBinding.publicKey) && Intrinsics.areEqual(this.generation, encryptionBinding.generation);
    }

    @Override
    public final int hashCode() {
        // Folds walletId, publicKey and generation in that order with multiplier 31, over the same
        // fields equals compares.
        return this.generation.hashCode() + (this.walletId.hashCode() * 31 + this.publicKey.hashCode()) * 31;
    }

    /**
     * Prints all three fields, public key included.
     */
    @Override
    public final String toString() {
        var sb = new StringBuilder("VaultBinding(walletId=");
        sb.append(this.walletId);
        sb.append(", publicKey=");
        sb.append(this.publicKey);
        sb.append(", generation=");
        return sb.append(this.generation).append(")").toString();
    }
}
