/*
 * Holds one encrypted payload: the key-derivation iteration count, salt, IV, ciphertext and MAC.
 * It gives the payload value-style equals, hashCode and toString, plus wipe, which zeroes all four
 * byte arrays. The arrays are stored as passed in, so the caller and the envelope share them, and
 * wipe also clears the caller's copies.
 */
package app.call;

import util.HashUtil;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class EncryptedEnvelope {
    public final int iterations;
    public final byte[] salt;
    public final byte[] iv;
    public final byte[] ciphertext;
    public final byte[] mac;

    /**
     * Zeroes the contents but keeps each array's length; iterations is an int and is not cleared,
     * so after wipe the envelope still reports its original count.
     */
    public final void wipe() {
        Arrays.fill(this.salt, (byte)0);
        Arrays.fill(this.iv, (byte)0);
        Arrays.fill(this.ciphertext, (byte)0);
        Arrays.fill(this.mac, (byte)0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof EncryptedEnvelope)) {
                return false;
            }
            EncryptedEnvelope other = (EncryptedEnvelope) obj;
            if (!(this.iterations == other.iterations)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.salt, other.salt)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.iv, other.iv)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.ciphertext, other.ciphertext)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.mac, other.mac)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier fold over content hashes: each array adds Arrays.hashCode of its
        // bytes, so two envelopes holding equal bytes in separate arrays hash the same.
        return (((Integer.hashCode(this.iterations) * 31 + Arrays.hashCode(this.salt)) * 31 + Arrays.hashCode(this.iv)) * 31 + Arrays.hashCode(this.ciphertext)) * 31 + Arrays.hashCode(this.mac);
    }

    @Override
    public final String toString() {
        // Every byte of salt, iv, ciphertext and mac is rendered as a decimal list; for example an
        // iv of {1, -2} appears as [1, -2].
        String saltText = Arrays.toString(this.salt);
        String ivText = Arrays.toString(this.iv);
        String ciphertextText = Arrays.toString(this.ciphertext);
        String macText = Arrays.toString(this.mac);
        return HashUtil.closeWith(
                new StringBuilder().append("Envelope(iterations=")
                        .append(this.iterations)
                        .append(", salt=")
                        .append(saltText)
                        .append(", iv=")
                        .append(ivText)
                        .append(", ciphertext=")
                        .append(ciphertextText)
                        .append(", mac="),
                macText,
                ")"
        );
    }

    public EncryptedEnvelope(int iterations, byte[] salt, byte[] iv, byte[] ciphertext, byte[] mac) {
        this.iterations = iterations;
        this.salt = salt;
        this.iv = iv;
        this.ciphertext = ciphertext;
        this.mac = mac;
    }
}
