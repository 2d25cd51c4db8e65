/*
 * Runs the wallet_crypto channel of a launched MainActivity: seals a bundle or a single secret
 * under a password and opens the envelopes again. It also checks the refusals, which come back as
 * a plain failed status. A wrong password, a changed ciphertext, a mismatched kind, bad secrets,
 * an iteration count past the cap and non-UTF-8 mnemonic bytes are each refused. A body that
 * throws answers a CRYPTO_ERROR envelope. envelope() builds envelopes by hand with Keystore's
 * helpers, so that an iteration count sealing never writes can be tried.
 */
package com.zenlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.call.Keystore;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletCryptoTest {
    static final String CHANNEL = "io.zenlavia/wallet_crypto";
    /**
     * Each is 64 hex digits, a 32-byte key.
     */
    static final String KEY = "11".repeat(32);
    static final String TRON = "22".repeat(32);
    static final String WORDS = "abandon ability able about above absent";
    static final Map<String, String> FAILED = Map.of("status", "failed");

    /**
     * JUnit makes a new instance for each test, so each test launches its own activity.
     */
    final Dart dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());

    /**
     * Arguments alternate key and value; an odd count throws on keysAndValues[i + 1].
     */
    Map<?, ?> call(String method, String... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return (Map<?, ?>) dart.invoke(CHANNEL, method, args);
    }

    Map<?, ?> open(Object envelope, String password, String kind) {
        return call("openEnvelope", "ciphertext", (String) envelope, "password", password, "kind", kind);
    }

    @Test
    public void sealsABundleAndOpensEachOfItsEnvelopes() {
        Map<?, ?> bundle = call("sealWalletBundle", "privateKey", "0x" + KEY, "mnemonic", WORDS, "tronPrivateKey", TRON,
                "password", "pw");
        assertEquals("ok", bundle.get("status"));
        // The private key is sealed with a 0x prefix but opens to the bare hex.
        assertEquals(Map.of("status", "ok", "value", KEY), open(bundle.get("encryptedPrivateKey"), "pw", "privateKey"));
        assertEquals(Map.of("status", "ok", "value", WORDS), open(bundle.get("encryptedMnemonic"), "pw", "mnemonic"));
        assertEquals(Map.of("status", "ok", "value", TRON), open(bundle.get("encryptedTronPrivateKey"), "pw", "privateKey"));
    }

    @Test
    public void wrongPasswordTamperedEnvelopeAndMnemonicAsPrivateKeyFail() {
        String sealed = (String) call("sealSecret", "value", WORDS, "password", "pw", "kind", "mnemonic").get("value");
        assertEquals(FAILED, open(sealed, "other", "mnemonic"));
        // Fields are those envelope() joins: nbx3, iteration count, salt, IV, ciphertext, MAC, so
        // index 4 is the ciphertext.
        String[] parts = sealed.split("\\.");
        // Switching the first hex digit between 0 and 1 always changes it, so the MAC over the
        // header no longer matches.
        parts[4] = (parts[4].charAt(0) == '0' ? "1" : "0") + parts[4].substring(1);
        assertEquals(FAILED, open(String.join(".", parts), "pw", "mnemonic"));
        // The envelope holds a mnemonic, so opening it as a private key must fail even with the
        // right password.
        assertEquals(FAILED, open(sealed, "pw", "privateKey"));
    }

    @Test
    public void refusesBadSecretsAndAnswersCryptoErrorWhenTheBodyThrows() {
        // Four hex digits, where the 64-digit KEY is accepted.
        assertEquals(FAILED, call("sealSecret", "value", "abcd", "password", "pw", "kind", "privateKey"));
        assertEquals(FAILED, call("sealWalletBundle", "privateKey", KEY, "mnemonic", WORDS, "tronPrivateKey", "0xzz",
                "password", "pw"));
        // 2049 characters, 4098 UTF-8 bytes
        assertEquals(FAILED, call("sealSecret", "value", "\u00e9".repeat(2049), "password", "pw", "kind", "mnemonic"));
        // A number where a string is expected makes the handler throw; dart.call returns the raw
        // envelope, whose first element is the error code.
        assertEquals("CRYPTO_ERROR", dart.call(CHANNEL, "openEnvelope", Map.of("ciphertext", 5, "password", "pw",
                "kind", "mnemonic")).get(0));
        // A null envelope means the channel does not implement the method.
        assertNull(dart.call(CHANNEL, "rotateKey", null));
    }

    @Test
    public void refusesAnIterationCountOverTheCapAndAMnemonicThatIsNotUtf8() throws Exception {
        // Password and format are right, so only the count of 1,000,001, one past the cap, can
        // cause the failure.
        assertEquals(FAILED, open(envelope(1_000_001, "pw", "secret".getBytes(StandardCharsets.UTF_8)), "pw", "mnemonic"));
        // 0xc3 opens a two-byte UTF-8 sequence but 0x28 is not a continuation byte, so the bytes
        // decrypt yet are not valid UTF-8.
        String notUtf8 = Keystore.encryptPrivateKey("pw", new byte[] {(byte) 0xc3, (byte) 0x28});
        assertEquals(FAILED, open(notUtf8, "pw", "mnemonic"));
    }

    /** A well-formed envelope at any iteration count (sealPayload always writes 120000). */
    static String envelope(int iterations, String password, byte[] plaintext) throws Exception {
        byte[] salt = new byte[16];
        byte[] iv = new byte[16];
        // The derived key is split: the first 32 bytes are the AES-256 key and bytes 32 to 64 the
        // HMAC-SHA256 key.
        byte[] key = Keystore.deriveKey(password, iterations, salt);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 32), "AES"), new IvParameterSpec(iv));
        String header = String.join(".", "nbx3", String.valueOf(iterations), Keystore.toHex(salt), Keystore.toHex(iv),
                Keystore.toHex(cipher.doFinal(plaintext)));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Arrays.copyOfRange(key, 32, 64), "HmacSHA256"));
        // The MAC covers the header text, dots included, and is appended as the sixth field.
        return header + "." + Keystore.toHex(mac.doFinal(header.getBytes(StandardCharsets.UTF_8)));
    }
}
