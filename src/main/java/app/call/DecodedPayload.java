/*
 * Holds an IV and a ciphertext as byte arrays and lets the owner zero both in place after use
 * through wipe.
 */
package app.call;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class DecodedPayload {
    public final byte[]iv;
    public final byte[] ciphertext;

    public DecodedPayload(byte[] iv, byte[] ciphertext) {
        this.iv = iv;
        this.ciphertext = ciphertext;
    }

    /**
     * Zeroes the arrays in place, so anything else holding the same arrays sees zeros afterwards.
     */
    public final void wipe() {
        byte[] iv = this.iv;
        Arrays.fill(iv, 0, iv.length, (byte) 0);
        byte[] ciphertext = this.ciphertext;
        Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DecodedPayload)) {
            return false;
        }
        DecodedPayload decodedPayload = (DecodedPayload) obj;
        return Intrinsics.areEqual(this.iv, decodedPayload.iv) && Intrinsics.areEqual(this.ciphertext, decodedPayload.ciphertext);
    }

    @Override
    public final int hashCode() {
        // Both hashes are taken over array contents, with the IV hash multiplied by 31.
        return Arrays.hashCode(this.ciphertext) + (Arrays.hashCode(this.iv) * 31);
    }

    /**
     * Prints every byte of both arrays.
     */
    @Override
    public final String toString() {
        return "DecodedPayload(iv=" + Arrays.toString(this.iv) + ", ciphertext=" + Arrays.toString(this.ciphertext) + ")";
    }
}
