// Stand-in for flutter_secure_storage's StorageCipher18Implementation (the plugin is not served): the AES key is kept
// wrapped in the "FlutterSecureKeyStorage" preferences and unwrapped through the KeyCipher; a value is IV + AES-CBC
// (PKCS7) ciphertext.
package com.it_nomads.fluttersecurestorage.ciphers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * decrypt reads the first getIvSize bytes as the IV and deciphers the rest with the once-unwrapped
 * key.
 */
public class StorageCipher18Implementation {
    private final Key secretKey;

    public StorageCipher18Implementation(Context context, KeyCipher rsaCipher) throws Exception {
        SharedPreferences preferences = context.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE);
        String wrapped = preferences.getString(getAESPreferencesKey(), null);
        // With no wrapped key stored this throws; the plugin instead makes, wraps and stores a new
        // AES key.
        if (wrapped == null) {
            throw new IllegalStateException("no wrapped AES key");
        }
        secretKey = rsaCipher.unwrap(Base64.decode(wrapped, Base64.DEFAULT), "AES");
    }

    protected String getAESPreferencesKey() {
        return "VGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK";
    }

    protected Cipher getCipher() throws Exception {
        return Cipher.getInstance("AES/CBC/PKCS5Padding"); // the JVM's name for PKCS7 over AES blocks
    }

    protected int getIvSize() {
        return 16;
    }

    protected AlgorithmParameterSpec getParameterSpec(byte[] iv) {
        return new IvParameterSpec(iv);
    }

    public byte[] decrypt(byte[] input) {
        try {
            return decryptChecked(input);
        } catch (Exception e) {
            throw StorageCipher18Implementation.<RuntimeException>sneaky(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Exception> T sneaky(Exception e) throws T {
        throw (T) e;
    }

    private byte[] decryptChecked(byte[] input) throws Exception {
        byte[] iv = new byte[getIvSize()];
        System.arraycopy(input, 0, iv, 0, iv.length);
        Cipher cipher = getCipher();
        cipher.init(Cipher.DECRYPT_MODE, secretKey, getParameterSpec(iv));
        return cipher.doFinal(input, iv.length, input.length - iv.length);
    }
}
