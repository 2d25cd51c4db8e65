/*
 * Opens the FlutterSecureStorage and FlutterSecureKeyStorage preferences and snapshots both. From
 * those snapshots it builds a map from user key to StoredKey, recording each entry's physical name
 * and whether it is a legacy entry stored under the prefix string or an entry whose name is
 * encrypted by a keyset handle. The constructor opens the keyset and the legacy value cipher only
 * where entries need them, records the key list, then calls verifyUnchanged so the snapshots must
 * still match what is on disk. readValue serves values from these structures, and close, also run
 * when construction fails, drops the handles and empties the snapshots.
 */
package app.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.wallet.KeyValidator;

import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.it_nomads.fluttersecurestorage.ciphers.StorageCipher18Implementation;
import com.it_nomads.fluttersecurestorage.ciphers.StorageCipherGCMImplementation;
import keywrap.SecretKeyWrapper;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import support.PreferencesFactory;
import lombok.SneakyThrows;
import prefs.EncryptedPrefsHandle;
import scanner.ScanTask;
import text.StoredKeys;

public final class EncryptedStorage implements SecureStore {
    /**
     * Names of the algorithm settings; they are never taken as user entries, and verifyUnchanged
     * compares them on their own.
     */
    public static final Set algorithmKeyNames;
    /**
     * Names of the two keyset entries in the raw prefs; their presence decides whether the
     * transform is called to open a keyset.
     */
    public static final Set keysetKeyNames;

    /**
     * Wraps rawPrefs together with the rawEntries snapshot; it is passed to the transform and read
     * by createValueCipher, and is null after close.
     */
    public SnapshotPreferences wrappedPrefs;
    public final android.content.SharedPreferences rawPrefs;
    public final android.content.SharedPreferences rawKeyPrefs;
    /**
     * Snapshots taken once at construction; lookups use these maps, and verifyUnchanged compares
     * them with a fresh read.
     */
    public Object rawEntries;
    public Object rawKeyEntries;
    /**
     * User key to StoredKey in insertion order, which also fixes the order of keys.
     */
    public final java.util.LinkedHashMap entries;
    public EncryptedPrefsHandle keysetHandle;
    public StorageCipher18Implementation valueCipher;
    /**
     * Entry names copied from entries at the end of construction; empty before that and after
     * close.
     */
    public java.util.List keys;

    static {
        Set of = SetsKt.setOf(new String[]{"FlutterSecureSAlgorithmKey", "FlutterSecureSAlgorithmStorage"});
        algorithmKeyNames = of;
        keysetKeyNames = SetsKt.setOf(new String[]{"__androidx_security_crypto_encrypted_prefs_key_keyset__",
                "__androidx_security_crypto_encrypted_prefs_value_keyset__"});
    }

    /**
     * Bit 4 of i replaces transform with a default PreferencesFactory. A non-null str limits the
     * lookup to that one user key, while null scans every raw entry.
     */
    @SneakyThrows
    public EncryptedStorage(Context context, String str, Function1 transform, int i) {
        if ((i & 4) != 0) {
            transform = new PreferencesFactory(12);
        }
        this.rawPrefs = context.getSharedPreferences("FlutterSecureStorage", 0);
        this.rawKeyPrefs = context.getSharedPreferences("FlutterSecureKeyStorage", 0);
        // Both files are read only here; later steps work from these copies.
        this.rawEntries = StorageBootstrap.readAll(this.rawPrefs);
        this.rawKeyEntries = StorageBootstrap.readAll(this.rawKeyPrefs);
        this.wrappedPrefs = new SnapshotPreferences(this.rawPrefs, (Map) this.rawEntries);
        this.entries = new LinkedHashMap<>();
        this.keys = EmptyList.INSTANCE;
        try {
            Set set = algorithmKeyNames;
            Set set2 = keysetKeyNames;

            // true when the raw prefs hold entries that only the encrypted keyset can read
            boolean rawHasStorageEntries = false;
            // The loop stops at the first name that is neither a setting nor a keyset name and
            // lacks the prefix; prefixed names are legacy entries and do not count.
            for (Object key : ((Map) this.rawEntries).keySet()) {
                String storedKey2 = (String) key;
                if (!set.contains(storedKey2) && !set2.contains(storedKey2)
                        && !StringsKt.startsWith(storedKey2,
                                "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg", false)) {
                    rawHasStorageEntries = true;
                    break;
                }
            }

            // When str's legacy entry exists, the keyset is not opened at all.
            boolean containsKey = str != null && ((Map) this.rawEntries)
                    .containsKey("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg_" + str);

            if (!containsKey) {
                boolean hasKeyset = false;
                for (Object key : ((Map) this.rawEntries).keySet()) {
                    if (set2.contains((String) key)) {
                        hasKeyset = true;
                        break;
                    }
                }
                // A keyset that fails to open is fatal only when non-prefixed entries exist;
                // otherwise keysetHandle stays null and construction continues.
                if (hasKeyset) {
                    try {
                        SnapshotPreferences prefsWrapper = this.wrappedPrefs;
                        Intrinsics.checkNotNull(prefsWrapper);
                        this.keysetHandle = (EncryptedPrefsHandle) transform.invoke(prefsWrapper);
                    } catch (Exception e) {
                        if (rawHasStorageEntries) {
                            throw new StorageException("KEYSET_UNAVAILABLE");
                        }
                    }
                } else if (rawHasStorageEntries) {
                    // Without any keyset entries, the non-prefixed names cannot be read, so
                    // construction fails.
                    throw new StorageException("KEYSET_UNAVAILABLE");
                }
            }

            if (str != null) {
                String encryptedKey = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg_" + str;
                // The legacy name wins. Otherwise the prefixed name is encrypted with the keyset
                // and looked up as a raw key. A key found in neither place is left out of entries,
                // so readValue returns null for it.
                if (((Map) this.rawEntries).containsKey(encryptedKey)) {
                    entries.put(str, new StoredKey(encryptedKey, encryptedKey, true));
                } else {
                    EncryptedPrefsHandle keysetHandle2 = keysetHandle;
                    String encryptedKey2 = null;
                    if (keysetHandle2 != null) {
                        encryptedKey2 = keysetHandle2.prefs.encryptKey(encryptedKey);
                    }
                    if (encryptedKey2 != null && ((Map) this.rawEntries).containsKey(encryptedKey2)) {
                        entries.put(str, new StoredKey(encryptedKey2, encryptedKey, false));
                    }
                }
            } else {
                // Settings and keyset names are skipped, non-legacy names are decrypted to their
                // prefixed form, and names that still lack the prefix are skipped.
                for (Object key : ((Map) this.rawEntries).keySet()) {
                    String storedKey3 = (String) key;
                    if (set.contains(storedKey3) || set2.contains(storedKey3)) {
                        continue;
                    }
                    boolean legacy = StringsKt.startsWith(storedKey3,
                            "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg", false);
                    String storedKey;
                    if (legacy) {
                        storedKey = storedKey3;
                    } else {
                        EncryptedPrefsHandle keysetHandle2 = keysetHandle;
                        // One name that cannot be decrypted, or an open with no keyset, aborts the
                        // whole open with KEY_UNAVAILABLE.
                        if (keysetHandle2 == null || (storedKey = keysetHandle2.prefs.decryptKey(storedKey3)) == null) {
                            throw new StorageException("KEY_UNAVAILABLE");
                        }
                    }
                    if (!StringsKt.startsWith(storedKey,
                            "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg", false)) {
                        continue;
                    }
                    String userKey = StoredKeys.userKey(storedKey);
                    KeyValidator.validate(userKey);
                    // Trace for user key k: encrypted first, then legacy, puts the legacy entry
                    // over it; legacy first, then encrypted, skips the encrypted one; two of the
                    // same kind throw DUPLICATE_KEY.
                    StoredKey existingKey = (StoredKey) entries.get(userKey);
                    // a legacy entry replaces an encrypted one for the same key; any other clash fails
                    if (existingKey != null && (!legacy || existingKey.legacy)) {
                        if (existingKey.legacy == legacy) {
                            throw new StorageException("DUPLICATE_KEY");
                        }
                        continue;
                    }
                    entries.put(userKey, new StoredKey(storedKey3, storedKey, legacy));
                }
            }

            // The value cipher is built only when at least one legacy entry was kept, so a store
            // with none needs no keystore key.
            Collection values = entries.values();
            for (Object value : values) {
                if (((StoredKey) value).legacy) {
                    this.valueCipher = createValueCipher(context);
                    break;
                }
            }
            this.keys = CollectionsKt.toList(entries.keySet());
            // Runs after every read, so a change to either file during construction fails the
            // open.
            verifyUnchanged();
        } catch (Throwable th) {
            // close runs before rethrowing, so a failed open keeps no handles or snapshot data.
            close();
            throw th;
        }
    }

    /**
     * Reads the algorithm settings from the snapshot, defaulting to RSA_ECB_PKCS1Padding and
     * AES_CBC_PKCS7Padding, and requires the matching RSA alias in AndroidKeyStore. The AES key
     * stored under the name picked by the storage setting is Base64-decoded, turned into a Key by
     * ScanTask, and wrapped for a CBC or GCM implementation over a DualPrefsContext. Unknown
     * setting values give ALGORITHM_UNAVAILABLE, and a missing alias or stored key gives
     * KEYSET_UNAVAILABLE.
     */
    @SneakyThrows
    public final StorageCipher18Implementation createValueCipher(Context context) {
        SnapshotPreferences prefs = this.wrappedPrefs;
        Intrinsics.checkNotNull(prefs);
        String string = prefs.getString("FlutterSecureSAlgorithmKey", "RSA_ECB_PKCS1Padding");
        String str2;
        if (Intrinsics.areEqual(string, "RSA_ECB_PKCS1Padding")) {
            str2 = ".FlutterSecureStoragePluginKey";
        } else {
            if (!Intrinsics.areEqual(string, "RSA_ECB_OAEPwithSHA_256andMGF1Padding")) {
                throw new StorageException("ALGORITHM_UNAVAILABLE");
            }
            str2 = ".FlutterSecureStoragePluginKeyOAEP";
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // For package a.b and the OAEP setting, the alias is
        // a.b.FlutterSecureStoragePluginKeyOAEP.
        String fullyQualifiedKeyName = context.getPackageName() + str2;
        if (keyStore.getKey(fullyQualifiedKeyName, null) == null) {
            throw new StorageException("KEYSET_UNAVAILABLE");
        }

        SharedPreferences rawKeys = this.rawKeyPrefs;
        Object obj = this.rawKeyEntries;
        // Key prefs come from the construction snapshot, not from disk.
        SnapshotPreferences prefsWrapper = new SnapshotPreferences(rawKeys, (Map) obj);
        DualPrefsContext dualPrefsContext = new DualPrefsContext(context, prefsWrapper, prefs);
        String string2 = prefs.getString("FlutterSecureSAlgorithmStorage", "AES_CBC_PKCS7Padding");
        Intrinsics.checkNotNull(string2);

        ScanTask scanTask = new ScanTask(keyStore, context, str2, string, 1);
        String str3;
        if (string2.equals("AES_CBC_PKCS7Padding")) {
            str3 = "VGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK";
        } else if (string2.equals("AES_GCM_NoPadding")) {
            str3 = "VGhpcyBpcyB0aGUga2V5IGZvcihBIHNlY3XyZZBzdG9yYWdlIEFFUyBLZXkK";
        } else {
            throw new StorageException("ALGORITHM_UNAVAILABLE");
        }
        String string3 = prefsWrapper.getString(str3, null);
        if (string3 == null) {
            throw new StorageException("KEYSET_UNAVAILABLE");
        }
        // Base64 flag 0 is DEFAULT, which accepts line breaks in the stored text.
        byte[] key = Base64.decode(string3, 0);
        SecretKeyWrapper secretKeyWrapper = new SecretKeyWrapper((Key) scanTask.invoke(key));
        return string2.equals("AES_CBC_PKCS7Padding")
                ? new StorageCipher18Implementation(dualPrefsContext, secretKeyWrapper)
                : new StorageCipherGCMImplementation(dualPrefsContext, secretKeyWrapper);
    }

    /**
     * Returns null for any key not recorded at construction. Encrypted-name entries are read
     * through the keyset handle under their prefixed name, and legacy entries are Base64-decoded
     * from the raw snapshot and decrypted with the value cipher.
     */
    public final String readValue(String str) {
        StoredKey storedKey = (StoredKey) entries.get(str);
        if (storedKey == null) {
            return null;
        }
        if (!storedKey.legacy) {
            EncryptedPrefsHandle keysetHandle = this.keysetHandle;
            Intrinsics.checkNotNull(keysetHandle);
            return keysetHandle.prefs.getString(storedKey.plaintextKey, null);
        }

        Object obj = ((Map) this.rawEntries).get(storedKey.physicalKey);
        String str2 = obj instanceof String ? (String) obj : null;
        // A legacy entry whose snapshot value is missing or not a String throws VALUE_UNAVAILABLE
        // instead of returning null.
        if (str2 == null) {
            throw new StorageException("VALUE_UNAVAILABLE");
        }
        StorageCipher18Implementation valueKey = this.valueCipher;
        Intrinsics.checkNotNull(valueKey);
        byte[] bytesDecrypt = valueKey.decrypt(Base64.decode(str2, 0));
        try {
            return new String(bytesDecrypt, Charsets.UTF_8);
        } finally {
            // The decrypted bytes are zeroed after the String copy is made, even when decoding
            // throws.
            Arrays.fill(bytesDecrypt, 0, bytesDecrypt.length, (byte) 0);
        }
    }

    /**
     * Rereads both files and throws STORAGE_CHANGED when they no longer match the snapshots.
     */
    public final void verifyUnchanged() {
        Map obj = (Map) this.rawEntries;
        android.content.SharedPreferences rawPrefs = this.rawPrefs;
        LinkedHashMap currentRaw = StorageBootstrap.readAll(rawPrefs);
        boolean unchanged = true;
        // an algorithm setting that appeared or changed counts as a change
        for (Object name : algorithmKeyNames) {
            if (currentRaw.containsKey(name)
                    && (!obj.containsKey(name) || !Intrinsics.areEqual(currentRaw.get(name), obj.get(name)))) {
                unchanged = false;
                break;
            }
        }
        if (unchanged) {
            // Apart from the settings, the raw prefs must match once both maps pass through
            // withoutReservedKeys, and the key prefs must match in full.
            unchanged = StorageBootstrap.withoutReservedKeys(obj).equals(StorageBootstrap.withoutReservedKeys(currentRaw));
        }
        if (!unchanged || !Intrinsics.areEqual(rawKeyEntries, StorageBootstrap.readAll(rawKeyPrefs))) {
            throw new StorageException("STORAGE_CHANGED");
        }
    }

    /**
     * After close, every readValue returns null and keys is empty; calling it again has the same
     * effect.
     */
    @Override
    public final void close() {
        this.keys = EmptyList.INSTANCE;
        this.entries.clear();
        this.wrappedPrefs = null;
        this.keysetHandle = null;
        this.valueCipher = null;
        this.rawEntries = MapsKt.emptyMap();
        this.rawKeyEntries = MapsKt.emptyMap();
    }
}
