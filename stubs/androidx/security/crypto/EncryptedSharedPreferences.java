// Stand-in for AndroidX security-crypto's EncryptedSharedPreferences (the library is not served), over a given
// SharedPreferences. Its two keyset entries hold, in this stand-in, Base64 AES-256 keys (the real ones hold Tink
// keysets sealed by the keystore's master key). Names are sealed deterministically (AES-GCM, IV from an HMAC of the
// name, the file name as associated data); values with AES-GCM under the value keyset, bound to the sealed name.
// encryptKey/decryptKey are package-private in the library; here they are public for the app's keyset handle.
package androidx.security.crypto;

import android.content.SharedPreferences;
import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedSharedPreferences {
    static final String KEY_KEYSET = "__androidx_security_crypto_encrypted_prefs_key_keyset__";
    static final String VALUE_KEYSET = "__androidx_security_crypto_encrypted_prefs_value_keyset__";

    private final String fileName;
    private final SharedPreferences prefs;
    private final SecretKeySpec keyKey;
    private final SecretKeySpec valueKey;

    public EncryptedSharedPreferences(String fileName, SharedPreferences prefs) throws GeneralSecurityException {
        this.fileName = fileName;
        this.prefs = prefs;
        keyKey = keyset(KEY_KEYSET);
        valueKey = keyset(VALUE_KEYSET);
    }

    private SecretKeySpec keyset(String name) throws GeneralSecurityException {
        String encoded = prefs.getString(name, null);
        if (encoded == null) {
            throw new GeneralSecurityException("keyset missing: " + name);
        }
        return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }

    private static byte[] seal(SecretKeySpec key, byte[] iv, byte[] plain, byte[] aad) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        cipher.updateAAD(aad);
        byte[] body = cipher.doFinal(plain);
        byte[] out = Arrays.copyOf(iv, 12 + body.length);
        System.arraycopy(body, 0, out, 12, body.length);
        return out;
    }

    private static byte[] open(SecretKeySpec key, byte[] sealed, byte[] aad) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sealed, 0, 12));
        cipher.updateAAD(aad);
        return cipher.doFinal(sealed, 12, sealed.length - 12);
    }

    public String encryptKey(String key) {
        try {
            byte[] plain = key.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keyKey);
            byte[] iv = Arrays.copyOf(mac.doFinal(plain), 12);
            return Base64.encodeToString(seal(keyKey, iv, plain, fileName.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Could not encrypt key", e);
        }
    }

    public String decryptKey(String encryptedKey) {
        try {
            byte[] plain = open(keyKey, Base64.decode(encryptedKey, Base64.NO_WRAP), fileName.getBytes(StandardCharsets.UTF_8));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SecurityException("Could not decrypt key", e);
        }
    }

    public String getString(String key, String defValue) {
        String name = encryptKey(key);
        String sealed = prefs.getString(name, null);
        if (sealed == null) {
            return defValue;
        }
        try {
            byte[] plain = open(valueKey, Base64.decode(sealed, Base64.NO_WRAP), name.getBytes(StandardCharsets.UTF_8));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Could not decrypt value", e);
        }
    }
}
