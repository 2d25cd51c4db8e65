/*
 * Runs one wallet-crypto request from a Flutter MethodCall, with kind choosing the action: 0
 * decrypts a private key or mnemonic, 1 encrypts one of them, and any other value encrypts a full
 * wallet bundle. Each branch reads its string arguments, returns ColumnInfo.failure() when any is
 * missing, and hands the work to Keystore. Input rejected by Keystore through
 * IllegalArgumentException also becomes a failure.
 */
package app.call;

import io.flutter.plugin.common.MethodCall;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import model.ColumnInfo;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class WalletActions implements Function0 {
    public final int kind;
    public final MethodCall params;
    public final ColumnInfo resultFactory;

    /**
     * The classId passed in is what later selects the branch in invoke.
     */
    public WalletActions(MethodCall methodCall, ColumnInfo columnInfo, int classId) {
        this.kind = classId;
        this.params = methodCall;
        this.resultFactory = columnInfo;
    }

    @Override
    public final Object invoke() {
        MethodCall methodCall = this.params;
        String result = null;
        switch (this.kind) {
            case 0: {
                // Each argument is required; a missing one ends the call at once with a failure
                // result.
                String ciphertext = (String) methodCall.argument("ciphertext");
                if (ciphertext == null) {
                    return ColumnInfo.failure();
                }
                String password = (String) methodCall.argument("password");
                if (password == null) {
                    return ColumnInfo.failure();
                }
                String kind = (String) methodCall.argument("kind");
                if (kind == null) {
                    return ColumnInfo.failure();
                }
                switch (kind) {
                    case "privateKey":
                        WipeableBytes decryptedKey = Keystore.INSTANCE.decryptWallet(ciphertext, password);
                        if (decryptedKey != null) {
                            byte[] keyBytes = decryptedKey.bytes;
                            try {
                                // A decrypted private key must be exactly 32 bytes to be returned
                                // as hex; any other length becomes a failure.
                                if (keyBytes.length == 32) {
                                    result = Keystore.toHex(keyBytes);
                                }
                                return result == null ? ColumnInfo.failure() : ColumnInfo.success(result);
                            } finally {
                                // Closes the decrypted buffer whether or not the hex conversion
                                // succeeded.
                                decryptedKey.close();
                            }
                        }
                        return result == null ? ColumnInfo.failure() : ColumnInfo.success(result);
                    case "mnemonic":
                        WipeableBytes decryptedMnemonic = Keystore.INSTANCE.decryptWallet(ciphertext, password);
                        if (decryptedMnemonic != null) {
                            byte[] mnemonicBytes = decryptedMnemonic.bytes;
                            try {
                                try {
                                    // REPORT makes malformed or unmappable bytes throw instead of
                                    // being replaced, so a bad decryption cannot pass as a
                                    // mnemonic.
                                    CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
                                    result = decoder.decode(ByteBuffer.wrap(mnemonicBytes)).toString();
                                } catch (CharacterCodingException e) {
                                    // bytes that are not valid UTF-8 give no mnemonic
                                }
                            } finally {
                                decryptedMnemonic.close();
                            }
                        }
                        return result == null ? ColumnInfo.failure() : ColumnInfo.success(result);
                    default:
                        return ColumnInfo.failure();
                }
            }
            case 1: {
                String value = (String) methodCall.argument("value");
                if (value == null) {
                    return ColumnInfo.failure();
                }
                String password = (String) methodCall.argument("password");
                if (password == null) {
                    return ColumnInfo.failure();
                }
                try {
                    String kind = (String) methodCall.argument("kind");
                    if (kind == null) {
                        return ColumnInfo.failure();
                    }
                    switch (kind) {
                        case "privateKey":
                            // Accepts an optional 0x prefix followed by exactly 64 hex digits;
                            // invalid input throws, and the handler below turns that into a
                            // failure.
                            byte[] keyBytes = Keystore.hexToBytes$default(Keystore.INSTANCE, StringsKt.removePrefix(value, "0x"), 32, 0, 4);
                            if (keyBytes == null) {
                                throw new IllegalArgumentException("Invalid private key");
                            }
                            try {
                                String encryptedKey = Keystore.encryptPrivateKey(password, keyBytes);
                                // The key bytes are zeroed on the success path here and on the
                                // failure path in the catch.
                                Arrays.fill(keyBytes, (byte) 0);
                                return ColumnInfo.success(encryptedKey);
                            } catch (Throwable th) {
                                Arrays.fill(keyBytes, (byte) 0);
                                throw th;
                            }
                        case "mnemonic":
                            // A mnemonic over 4096 UTF-8 bytes throws IllegalArgumentException,
                            // which also maps to a failure.
                            String encryptedMnemonic = Keystore.encryptMnemonic(value, password);
                            return ColumnInfo.success(encryptedMnemonic);
                        default:
                            return ColumnInfo.failure();
                    }
                } catch (IllegalArgumentException e) {
                    // Only IllegalArgumentException is turned into a failure; any other exception
                    // propagates to the caller.
                    return ColumnInfo.failure();
                }
            }
            default: {
                String privateKey = (String) methodCall.argument("privateKey");
                if (privateKey == null) {
                    return ColumnInfo.failure();
                }
                String mnemonic = (String) methodCall.argument("mnemonic");
                if (mnemonic == null) {
                    return ColumnInfo.failure();
                }
                String tronPrivateKey = (String) methodCall.argument("tronPrivateKey");
                if (tronPrivateKey == null) {
                    return ColumnInfo.failure();
                }
                String password = (String) methodCall.argument("password");
                if (password == null) {
                    return ColumnInfo.failure();
                }
                try {
                    // All four arguments must be present before encryption; the bundle validates
                    // both keys and the mnemonic length.
                    WalletSecretBundle bundle = Keystore.INSTANCE.encryptWalletBundle(privateKey, mnemonic, tronPrivateKey, password);
                    // A success returns a map with status ok and the three envelopes instead of a
                    // ColumnInfo result.
                    return MapsKt.mapOf(new Pair[]{new Pair("status", "ok"), new Pair("encryptedPrivateKey", bundle.encryptedPrivateKey), new Pair("encryptedMnemonic", bundle.encryptedMnemonic), new Pair("encryptedTronPrivateKey", bundle.encryptedTronPrivateKey)});
                } catch (IllegalArgumentException e) {
                    return ColumnInfo.failure();
                }
            }
        }
    }
}
