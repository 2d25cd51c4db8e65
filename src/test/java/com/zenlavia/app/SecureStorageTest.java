/*
 * Tests the legacy secure-storage readers in app.call against the FlutterSecureStorage preferences
 * that Start.putSecureStorage fills in. SecureStorageReader opens EncryptedStorage through a
 * factory that receives a key, reads values by name and is closed after use. EncryptedStorage is
 * expected to refuse unknown algorithms, duplicate names and keyset entries when no keyset is
 * stored. CipherAction follows a wallet-state pointer to a generation, which may be split into _p
 * parts under a manifest. GenerationHeaderParser writes such parts and checks each one on
 * read-back. put and reader are static so MigrationTest can seed and read the same store.
 */
package com.zenlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static text.StoredKeys.PREFIX;
import static com.zenlavia.app.Start.join;
import static com.zenlavia.app.Start.random;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import androidx.security.crypto.EncryptedSharedPreferences;
import app.call.CipherAction;
import app.call.EncryptedStorage;
import app.call.GenerationHeaderParser;
import app.call.SecureStorageReader;
import app.call.StorageBootstrap;
import app.call.StorageException;
import app.call.StorageReadException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import kotlin.jvm.internal.Ref;
import lambdas.ConfigReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import scanner.ScanTask;
import storage.KeyValueStore;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests edit this file directly to plant algorithm names, keysets and entries the plugin did
     * not write.
     */
    private final SharedPreferences storage = context.getSharedPreferences("FlutterSecureStorage", 0);

    /** The keystore's RSA key, and the AES key it wraps in FlutterSecureKeyStorage, as the plugin left them. */
    @Before
    public void setUp() throws Exception {
        Start.putSecureStorage(Map.of());
    }

    /** A legacy entry, as the plugin writes it. */
    static void put(String key, String value) throws Exception {
        Start.putSecureStorage(Map.of(key, value));
    }

    static SecureStorageReader reader(Context context, String first) {
        // The factory receives an Object key, casts it to String, and builds a new
        // EncryptedStorage on every call.
        return new SecureStorageReader(first, key -> new EncryptedStorage(context, (String) key, null, 4));
    }

    @Test
    public void readsLegacyEntries() throws Exception {
        put("token", "sécret ✓");
        put("other", "2");
        // try-with-resources closes the reader once the reads are done.
        try (SecureStorageReader reader = reader(context, "token")) {
            assertEquals("sécret ✓", reader.readValue("token"));
            assertEquals("2", reader.readValue("other"));
            // A name that is absent reads as null rather than failing.
            assertNull(reader.readValue("missing"));
        }
    }

    @Test
    public void failsAStoreChangedAfterLoading() throws Exception {
        put("token", "1");
        put("other", "2");
        SecureStorageReader reader = new SecureStorageReader("token", key -> {
            EncryptedStorage store = new EncryptedStorage(context, (String) key, null, 4);
            // The factory writes an entry while the store loads, so the store has changed after
            // loading and the next read fails with storage_changed.
            storage.edit().putString(PREFIX + "late", (String) key).commit();
            return store;
        });
        assertEquals("storage_changed", assertThrows(StorageReadException.class, () -> reader.readValue("other")).message);
    }

    @Test
    public void refusesAnUnknownAlgorithm() throws Exception {
        put("token", "1");
        // An unsupported key algorithm is refused. So is a supported key algorithm paired with an
        // unsupported storage algorithm. Through the reader, the same failure surfaces as
        // read_failed.
        storage.edit().putString("FlutterSecureSAlgorithmKey", "RSA_NONE").commit();
        assertEquals("ALGORITHM_UNAVAILABLE", assertThrows(StorageException.class, () -> new EncryptedStorage(context, null, null, 4)).message);
        storage.edit().putString("FlutterSecureSAlgorithmKey", "RSA_ECB_PKCS1Padding").putString("FlutterSecureSAlgorithmStorage", "AES_CTR").commit();
        assertEquals("ALGORITHM_UNAVAILABLE", assertThrows(StorageException.class, () -> new EncryptedStorage(context, null, null, 4)).message);
        assertEquals("read_failed", assertThrows(StorageReadException.class, () -> reader(context, "x").readValue("token")).message);
    }

    /**
     * Seals in AES-GCM with a 128-bit tag. The aad is bound in, so decryption under any other aad
     * fails. The result is Start.join over the IV and the ciphertext with its tag.
     */
    static String seal(byte[] key, byte[] iv, String plain, String aad) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        cipher.updateAAD(aad.getBytes(StandardCharsets.UTF_8));
        return join(iv, cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsKeysetEntriesAndRefusesADuplicate() throws Exception {
        byte[] keyKeyset = random(32);
        byte[] valueKeyset = random(32);
        // Both keysets are planted as base64 of random 32-byte keys.
        storage.edit().putString("__androidx_security_crypto_encrypted_prefs_key_keyset__", Base64.encodeToString(keyKeyset, Base64.NO_WRAP))
                .putString("__androidx_security_crypto_encrypted_prefs_value_keyset__", Base64.encodeToString(valueKeyset, Base64.NO_WRAP)).commit();
        // The entry name is encrypted with the key keyset. The value is sealed under that name as
        // aad, which ties the value to that name.
        String name = new EncryptedSharedPreferences("FlutterSecureStorage", storage).encryptKey(PREFIX + "k");
        storage.edit().putString(name, seal(valueKeyset, random(12), "v", name)).commit();
        try (SecureStorageReader reader = reader(context, "k")) {
            assertEquals("v", reader.readValue("k"));
        }
        // A second entry is sealed under the key keyset with the file name as aad, so two stored
        // names decrypt to the same plain name. Opening the store then fails with DUPLICATE_KEY.
        storage.edit().putString(seal(keyKeyset, random(12), PREFIX + "k", "FlutterSecureStorage"), "w").commit();
        assertEquals("DUPLICATE_KEY", assertThrows(StorageException.class, () -> new EncryptedStorage(context, null, null, 4)).message);
    }

    @Test
    public void needsTheKeysetForAKeysetEntry() {
        // With no keysets stored, an entry name that needs a keyset makes opening fail.
        storage.edit().putString("c2VhbGVkIG5hbWU", "v").commit();
        assertEquals("KEYSET_UNAVAILABLE", assertThrows(StorageException.class, () -> new EncryptedStorage(context, null, null, 4)).message);
    }

    @Test
    public void readsAChunkedGenerationThroughItsManifest() throws Exception {
        // Of the three wallets, the one without an id is dropped, leaving 2 records whose ids a
        // and b are collected in order. "é" takes 2 bytes in UTF-8, so bytes is one more than the
        // string's length in chars.
        String generation = "{\"version\":3,\"wallets\":[{\"id\":\"a\",\"name\":\"é\"},{\"name\":\"no id\"},{\"id\":\"b\",\"tags\":[[1],{}]}]}";
        int bytes = generation.getBytes(StandardCharsets.UTF_8).length;
        put("wallet_state_pointer", "g1");
        // The manifest declares 2 parts and the UTF-8 byte total. Part p0 holds the first 30 chars
        // and p1 holds the rest.
        put("wallet_state_generation_v3_g1", "{\"v\":1,\"n\":2,\"bytes\":" + bytes + "}");
        put("wallet_state_generation_v3_g1_p0", generation.substring(0, 30));
        put("wallet_state_generation_v3_g1_p1", generation.substring(30));
        Ref.ObjectRef<Object> pointer = new Ref.ObjectRef<>();
        LinkedHashSet<Object> ids = new LinkedHashSet<>();
        // pointer receives the generation name, and ids receives each record's id in order.
        List<?> records = (List<?>) new CipherAction("wallet_state_pointer", new HashSet<>(), "id", pointer, ids)
                .invoke(reader(context, "wallet_state_pointer"));
        assertEquals(2, records.size());
        assertEquals("é", ((Map<?, ?>) records.get(0)).get("name"));
        assertEquals(List.of(List.of(1), Map.of()), ((Map<?, ?>) records.get(1)).get("tags"));
        assertEquals("g1", pointer.element);
        assertEquals(List.of("a", "b"), List.copyOf(ids));

        // A manifest claiming one byte more than the parts hold is refused.
        put("wallet_state_generation_v3_g1", "{\"v\":1,\"n\":2,\"bytes\":" + (bytes + 1) + "}");
        assertEquals("chunk_bytes_mismatch", assertThrows(StorageReadException.class, () -> new CipherAction("wallet_state_pointer",
                new HashSet<>(), "id", new Ref.ObjectRef<>(), new LinkedHashSet<>()).invoke(reader(context, "wallet_state_pointer"))).message);
    }

    @Test
    public void writesChunksAndChecksEachReadBack() {
        SharedPreferences parts = context.getSharedPreferences("parts", 0);
        // The value is 262,143 one-byte chars plus "€", which takes 3 bytes in UTF-8, for 262,146
        // bytes. Two parts come out, with "€" alone in gen_p1, so the multi-byte char is never
        // split.
        String value = "a".repeat(262143) + "€";
        Ref.IntRef index = new Ref.IntRef();
        GenerationHeaderParser.chunkByUtf8Budget(value, new ScanTask("gen", index, new KeyValueStore(parts), new ConfigReader(0, parts), 2));
        // index ends as the number of parts written.
        assertEquals(2, index.element);
        assertEquals("€", parts.getString("gen_p1", null));

        Ref.IntRef other = new Ref.IntRef();
        // The read-back comes from a different preferences file, so the first part fails its check
        // before index counts it.
        ScanTask mismatched = new ScanTask("gen", other, new KeyValueStore(parts), new ConfigReader(0, context.getSharedPreferences("elsewhere", 0)), 2);
        assertEquals("part_readback_mismatch", assertThrows(IllegalStateException.class, () -> GenerationHeaderParser.chunkByUtf8Budget("x", mismatched)).getMessage());
        assertEquals(0, other.element);
    }

    @Test
    public void removesTheBootstrapMarker() throws Exception {
        put("wallet_state_bootstrap_active_v1", "1");
        put("token", "1");
        // Only the bootstrap marker entry is removed; the other entries stay.
        StorageBootstrap.invalidateBootstrap(context);
        assertFalse(storage.contains(PREFIX + "wallet_state_bootstrap_active_v1"));
        assertTrue(storage.contains(PREFIX + "token"));
    }
}
