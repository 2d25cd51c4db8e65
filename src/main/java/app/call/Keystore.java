/*
 * Encrypts wallet secrets under a password and opens them again, using one text envelope format
 * for every payload. deriveKey turns the password and a random 16-byte salt into 64 bytes, through
 * either the platform PBKDF2 or the local pbkdf2HmacSha256. sealPayload then encrypts with AES-CBC
 * under the first 32 bytes and signs the header with HMAC-SHA256 under the last 32. decryptWallet
 * parses that envelope, checks the MAC, then decrypts. Hex parsing goes through
 * hexToBytes$default, and most temporary key, salt and plaintext arrays are zeroed in finally
 * blocks.
 */
package app.call;

import lambdas.ByteFormatter;
import lambdas.PbkdfSupportCheck;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class Keystore {
    /**
     * Shared instance used as the receiver for the instance methods; hexToBytes$default takes it
     * as an argument but never reads it.
     */
    public static final Keystore INSTANCE = new Keystore();
    /**
     * Single shared source for every salt and IV drawn in this class.
     */
    public static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Each flag is computed once, on the first getValue call in deriveKey. This one applies to
     * passwords made only of ASCII characters, and preferPbkdfNonAscii to passwords with any
     * character above 127.
     */
    public static final Lazy preferPbkdfAscii = LazyKt.lazy(new PbkdfSupportCheck(8));
    public static final Lazy preferPbkdfNonAscii = LazyKt.lazy(new PbkdfSupportCheck(9));

    /**
     * Encrypts three secrets into separate envelopes under one salt and one derived key, so the
     * costly 120000-iteration derivation runs once instead of three times. Each sealPayload call
     * still draws its own IV.
     */
    public final WalletSecretBundle encryptWalletBundle(String privateKey, String mnemonic, String tronPrivateKey, String password) {
        // An optional 0x prefix is stripped, then exactly 64 hex digits (32 bytes) are required;
        // anything else yields null and becomes an IllegalArgumentException.
        byte[] keyBytes = hexToBytes$default(this, StringsKt.removePrefix(privateKey, "0x"), 32, 0, 4);
        if (keyBytes == null) {
            throw new IllegalArgumentException("Invalid private key");
        }
        byte[] tronKeyBytes = hexToBytes$default(this, StringsKt.removePrefix(tronPrivateKey, "0x"), 32, 0, 4);
        if (tronKeyBytes == null) {
            throw new IllegalArgumentException("Invalid TRON private key");
        }
        Charset charset = StandardCharsets.UTF_8;
        byte[] mnemonicBytes = mnemonic.getBytes(charset);
        // The limit is on UTF-8 bytes, not characters, so a mnemonic with multibyte characters
        // reaches it sooner.
        if (mnemonicBytes.length > 4096) {
            throw new IllegalArgumentException("Invalid mnemonic");
        }
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        byte[] key = Keystore.deriveKey(password, 120000, salt);
        try {
            return new WalletSecretBundle(Keystore.sealPayload(keyBytes, salt, key), Keystore.sealPayload(mnemonicBytes, salt, key), Keystore.sealPayload(tronKeyBytes, salt, key));
        } finally {
            Arrays.fill(keyBytes, (byte) 0);
            Arrays.fill(tronKeyBytes, (byte) 0);
            Arrays.fill(mnemonicBytes, (byte) 0);
            Arrays.fill(key, (byte) 0);
            Arrays.fill(salt, (byte) 0);
        }
    }

    /**
     * Encrypts a mnemonic through encryptPrivateKey, so its envelope has the same format as a
     * key's. Mnemonics over 4096 UTF-8 bytes throw IllegalArgumentException.
     */
    public static String encryptMnemonic(String mnemonic, String password) {
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = mnemonic.getBytes(charset);
        if (bytes.length > 4096) {
            throw new IllegalArgumentException("Invalid mnemonic");
        }
        try {
            return Keystore.encryptPrivateKey(password, bytes);
        } finally {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /**
     * A fresh salt on every call means the same input and password give a different envelope each
     * time. The privateKey array is not wiped here; callers wipe it.
     */
    public static String encryptPrivateKey(String password, byte[] privateKey) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        byte[] key = Keystore.deriveKey(password, 120000, salt);
        try {
            return Keystore.sealPayload(privateKey, salt, key);
        } finally {
            Arrays.fill(salt, (byte) 0);
            Arrays.fill(key, (byte) 0);
        }
    }

    /**
     * Returns the plaintext, or null for a malformed envelope, a MAC mismatch or a padding
     * failure, so a wrong password and a damaged payload look the same to the caller. Other
     * exceptions are rethrown unchanged.
     */
    public final WipeableBytes decryptWallet(String payload, String password) {
        try {
            WipeableBytes result = null;
            EncryptedEnvelope envelope;
            // Envelope format: nbx3.<iterations>.<salt>.<iv>.<ciphertext>.<mac>, all binary parts in hex
            if (payload.length() > 131200 || !StringsKt.startsWith(payload, "nbx3.", false)) {
                envelope = null;
            } else {
                // Extra or missing dots change the part count, so such input is rejected by the
                // size check below.
                List<String> parts = StringsKt.split(payload, new char[]{'.'}, false, 0);
                if (parts.size() != 6 || !"nbx3".equals(parts.get(0))) {
                    envelope = null;
                } else {
                    Integer parsedIterations = StringsKt.toIntOrNull(parts.get(1));
                    // Keeps the iteration count between 1 and 1000000, which bounds the derivation
                    // cost an envelope can demand.
                    if (parsedIterations == null || parsedIterations.intValue() <= 0 || parsedIterations.intValue() > 1000000) {
                        envelope = null;
                    } else {
                        byte[] saltBytes = hexToBytes$default(this, parts.get(2), 16, 0, 4);
                        if (saltBytes == null) {
                            envelope = null;
                        } else {
                            byte[] ivBytes = hexToBytes$default(this, parts.get(3), 16, 0, 4);
                            if (ivBytes == null) {
                                Arrays.fill(saltBytes, (byte) 0);
                                envelope = null;
                            } else {
                                // Flag 2 drops the fixed length for the ciphertext; only the
                                // 65536-byte cap applies.
                                byte[] cipherBytes = Keystore.hexToBytes$default(this, parts.get(4), null, 65536, 2);
                                if (cipherBytes == null) {
                                    Arrays.fill(saltBytes, (byte) 0);
                                    Arrays.fill(ivBytes, (byte) 0);
                                    envelope = null;
                                } else {
                                    byte[] macBytes = hexToBytes$default(this, parts.get(5), 32, 0, 4);
                                    if (macBytes == null) {
                                        Arrays.fill(saltBytes, (byte) 0);
                                        Arrays.fill(ivBytes, (byte) 0);
                                        Arrays.fill(cipherBytes, (byte) 0);
                                        envelope = null;
                                    } else if (cipherBytes.length == 0 || cipherBytes.length % 16 != 0) {
                                        Arrays.fill(saltBytes, (byte) 0);
                                        Arrays.fill(ivBytes, (byte) 0);
                                        Arrays.fill(cipherBytes, (byte) 0);
                                        Arrays.fill(macBytes, (byte) 0);
                                        envelope = null;
                                    } else {
                                        envelope = new EncryptedEnvelope(parsedIterations.intValue(), saltBytes, ivBytes, cipherBytes, macBytes);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Every malformed case lands here, after zeroing any arrays it had already parsed.
            if (envelope == null) {
                return null;
            }
            int iterations = envelope.iterations;
            byte[] salt = envelope.salt;
            byte[] iv = envelope.iv;
            byte[] ciphertext = envelope.ciphertext;
            byte[] key = Keystore.deriveKey(password, iterations, salt);
            try {
                // Rebuilds the signed header from the parsed values through toHex, the same way
                // sealPayload builds it, so the MAC is checked over identical text.
                String header = CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{"nbx3", String.valueOf(iterations), Keystore.toHex(salt), Keystore.toHex(iv), Keystore.toHex(ciphertext)}), ".", "", "", -1, "...", null);
                Charset charset = StandardCharsets.UTF_8;
                byte[] bytes = header.getBytes(charset);
                // Takes the second half of the 64-byte key as the MAC key and the first half as
                // the AES key, the same split sealPayload uses.
                byte[] macKey = ArraysKt.copyOfRange(key, 32, 64);
                byte[] computedMac;
                try {
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
                    computedMac = mac.doFinal(bytes);
                } finally {
                    Arrays.fill(macKey, (byte) 0);
                }
                boolean equal;
                try {
                    // MessageDigest.isEqual does not stop at the first differing byte, so the time
                    // taken reveals nothing about how much of the MAC matched.
                    equal = MessageDigest.isEqual(computedMac, envelope.mac);
                } catch (Throwable e) {
                    Arrays.fill(bytes, (byte) 0);
                    Arrays.fill(computedMac, (byte) 0);
                    throw e;
                }
                // The MAC is verified before any decryption, so tampered ciphertext never reaches
                // the cipher.
                if (!equal) {
                    Arrays.fill(bytes, (byte) 0);
                    Arrays.fill(computedMac, (byte) 0);
                    return null;
                }
                Arrays.fill(bytes, (byte) 0);
                Arrays.fill(computedMac, (byte) 0);
                byte[] encryptionKey = ArraysKt.copyOfRange(key, 0, 32);
                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    // Mode 2 is Cipher.DECRYPT_MODE.
                    cipher.init(2, new SecretKeySpec(encryptionKey, "AES"), new IvParameterSpec(iv));
                    byte[] plaintext = cipher.doFinal(ciphertext);
                    // The caller owns the returned WipeableBytes and must close it, as
                    // WalletActions does.
                    result = new WipeableBytes(plaintext);
                } catch (Exception e) {
                    // a failed decryption leaves the result null
                } finally {
                    Arrays.fill(encryptionKey, (byte) 0);
                }
            } finally {
                // Runs on every path past key derivation, including the early null return on a MAC
                // mismatch.
                Arrays.fill(key, (byte) 0);
                envelope.wipe();
            }
            return result;
        } catch (Throwable thrown) {
            // Rethrows checked exceptions such as NoSuchAlgorithmException unchanged, without
            // wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Joins the text ByteFormatter produces for each byte with no separator; decryptWallet
     * reparses this output with hexToBytes$default.
     */
    public static String toHex(byte[] bytes) {
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", new ByteFormatter(20));
    }

    /**
     * Computes PBKDF2 with HMAC-SHA256 and a fixed 64-byte output made of two 32-byte blocks. It
     * zeroes the password array it is given, so callers must not reuse that array.
     */
    public static byte[] pbkdf2HmacSha256(byte[] password, byte[] salt, int iterations) {
        try {
            byte[] output = new byte[64];
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(password, "HmacSHA256");
            // Each block's first MAC input is the salt followed by a 4-byte block index.
            byte[] block = new byte[salt.length + 4];
            System.arraycopy(salt, 0, block, 0, salt.length);
            try {
                int offset = 0;
                int blockIndex = 1;
                while (true) {
                    // big-endian block index appended after the salt
                    block[salt.length] = (byte) (blockIndex >>> 24);
                    block[salt.length + 1] = (byte) (blockIndex >>> 16);
                    block[salt.length + 2] = (byte) (blockIndex >>> 8);
                    block[salt.length + 3] = (byte) blockIndex;
                    // Re-initialising resets the Mac before each block, so state left by the
                    // previous block cannot leak into the next.
                    mac.init(secretKeySpec);
                    byte[] digest = mac.doFinal(block);
                    byte[] accumulated = Arrays.copyOf(digest, digest.length);
                    try {
                        // Runs iterations minus 1 more rounds and XORs each result into the
                        // accumulator; with iterations of 1 or less only the first MAC counts.
                        for (int round = 1; round < iterations; round++) {
                            byte[] next = mac.doFinal(digest);
                            Arrays.fill(digest, (byte) 0);
                            digest = next;
                            for (int index = 0; index < accumulated.length; index++) {
                                accumulated[index] = (byte) (accumulated[index] ^ digest[index]);
                            }
                        }
                        // For block 1, offset 0 gives min(32, 64) = 32 bytes; for block 2, offset
                        // 32 gives min(32, 32) = 32, which fills all 64.
                        int count = Math.min(32, 64 - offset);
                        System.arraycopy(accumulated, 0, output, offset, count);
                        offset += count;
                    } finally {
                        Arrays.fill(digest, (byte) 0);
                        Arrays.fill(accumulated, (byte) 0);
                    }
                    // Stops after the second block, since two 32-byte blocks make the 64-byte
                    // output.
                    if (blockIndex == 2) {
                        return output;
                    }
                    blockIndex++;
                }
            } catch (Exception e) {
                Arrays.fill(output, (byte) 0);
                throw e;
            } finally {
                Arrays.fill(password, (byte) 0);
                Arrays.fill(block, (byte) 0);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Uses the platform PBKDF2WithHmacSHA256, where keyLength is in bytes and is converted to
     * bits; deriveKey passes 64, which asks for 512 bits.
     */
    public static byte[] pbkdf2Sha256(String password, byte[] salt, int iterations, int keyLength) throws NoSuchAlgorithmException, InvalidKeySpecException {
        char[] chars = password.toCharArray();
        PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, keyLength * 8);
        try {
            byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            Objects.requireNonNull(encoded);
            return encoded;
        } finally {
            Arrays.fill(chars, (char) 0);
            spec.clearPassword();
        }
    }

    // Bit 2 of defaults clears the expected length, bit 4 sets the maximum length to 65536 bytes.
    public static byte[] hexToBytes$default(Keystore keystore, String hex, Integer expectedLength, int maxLength, int defaults) {
        // Example: a call with flags 4 keeps an expected length of 32 and caps input at 65536
        // bytes, while decryptWallet's ciphertext call uses flag 2 with an explicit 65536.
        if ((defaults & 2) != 0) {
            expectedLength = null;
        }
        if ((defaults & 4) != 0) {
            maxLength = 65536;
        }
        // Odd-length or oversized input is rejected before any array is allocated.
        if (hex.length() % 2 != 0 || hex.length() / 2 > maxLength) {
            return null;
        }
        // An expected length of 32 bytes demands exactly 64 hex characters.
        if (expectedLength != null) {
            int expected = expectedLength.intValue();
            if (hex.length() != expected * 2) {
                return null;
            }
        }
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        int position = 0;
        for (int index = 0; index < length; index++) {
            int next = position + 1;
            // Character.digit returns -1 for a character that is not a base-16 digit, which is
            // turned into null here.
            Integer high = Integer.valueOf(Character.digit(hex.charAt(position), 16));
            if (high.intValue() < 0) {
                high = null;
            }
            position += 2;
            Integer low = Integer.valueOf(Character.digit(hex.charAt(next), 16));
            if (low.intValue() < 0) {
                low = null;
            }
            if (high == null || low == null) {
                // Zeroes any bytes already decoded before rejecting the string.
                Arrays.fill(bytes, 0, length, (byte) 0);
                return null;
            }
            // Example: "a7" gives high 10 and low 7, so (10 << 4) | 7 = 0xa7.
            bytes[index] = (byte) (low.intValue() | (high.intValue() << 4));
        }
        return bytes;
    }

    /**
     * Picks the derivation route from the password's characters: the first character above 127
     * selects the non-ASCII flag, otherwise the ASCII flag applies. Both routes return 64 bytes.
     */
    public static byte[] deriveKey(String password, int iterations, byte[] salt) {
        boolean usePbkdf;
        int index = 0;
        while (true) {
            if (index >= password.length()) {
                usePbkdf = ((Boolean) preferPbkdfAscii.getValue()).booleanValue();
                break;
            }
            if (password.charAt(index) > 127) {
                usePbkdf = ((Boolean) preferPbkdfNonAscii.getValue()).booleanValue();
                break;
            }
            index++;
        }
        // If the platform factory throws, derivation falls back to the local implementation over
        // the password's UTF-8 bytes.
        if (usePbkdf) {
            try {
                return pbkdf2Sha256(password, salt, iterations, 64);
            } catch (Exception ignored) {
                Charset charset = StandardCharsets.UTF_8;
                byte[] bytes = password.getBytes(charset);
                return pbkdf2HmacSha256(bytes, salt, iterations);
            }
        }
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = password.getBytes(charset);
        return pbkdf2HmacSha256(bytes, salt, iterations);
    }

    /**
     * Builds the envelope nbx3.<iterations>.<salt>.<iv>.<ciphertext>.<mac> with a fresh random IV.
     * Requires a 16-byte salt and a 64-byte key, split into an AES key and an HMAC key.
     */
    public static String sealPayload(byte[] plaintext, byte[] salt, byte[] key) {
        try {
            if (salt.length != 16 || key.length != 64) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] encryptionKey = ArraysKt.copyOfRange(key, 0, 32);
            byte[] macKey = ArraysKt.copyOfRange(key, 32, 64);
            byte[] ciphertext = null;
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 1 is Cipher.ENCRYPT_MODE.
                cipher.init(1, new SecretKeySpec(encryptionKey, "AES"), new IvParameterSpec(iv));
                ciphertext = cipher.doFinal(plaintext);
                String saltHex = toHex(salt);
                String ivHex = toHex(iv);
                Objects.requireNonNull(ciphertext);
                // The iteration field is written as the fixed text 120000, so decryptWallet
                // re-derives with 120000; every caller here derives its key with that same count.
                String header = CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{"nbx3", "120000", saltHex, ivHex, toHex(ciphertext)}), ".", "", "", -1, "...", null);
                Charset charset = StandardCharsets.UTF_8;
                byte[] bytes = header.getBytes(charset);
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
                byte[] tag = mac.doFinal(bytes);
                try {
                    // The MAC is appended as the sixth dot-separated field.
                    return header + "." + toHex(tag);
                } finally {
                    Arrays.fill(tag, (byte) 0);
                }
            } finally {
                Arrays.fill(iv, (byte) 0);
                Arrays.fill(encryptionKey, (byte) 0);
                Arrays.fill(macKey, (byte) 0);
                // ciphertext stays null if doFinal threw, so it is only zeroed when it was
                // actually produced.
                if (ciphertext != null) {
                    Arrays.fill(ciphertext, (byte) 0);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns the cast to T into no check at all, so any Throwable passes through;
        // the return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
