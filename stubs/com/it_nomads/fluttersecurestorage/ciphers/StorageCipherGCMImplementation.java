// Stand-in for flutter_secure_storage's StorageCipherGCMImplementation (the plugin is not served): as the CBC cipher,
// with its own wrapped-key entry, a 12-byte IV and AES-GCM with a 128-bit tag.
package com.it_nomads.fluttersecurestorage.ciphers;

import android.content.Context;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public class StorageCipherGCMImplementation extends StorageCipher18Implementation {
    public StorageCipherGCMImplementation(Context context, KeyCipher rsaCipher) throws Exception {
        super(context, rsaCipher);
    }

    @Override
    protected String getAESPreferencesKey() {
        return "VGhpcyBpcyB0aGUga2V5IGZvcihBIHNlY3XyZZBzdG9yYWdlIEFFUyBLZXkK";
    }

    @Override
    protected Cipher getCipher() throws Exception {
        return Cipher.getInstance("AES/GCM/NoPadding");
    }

    @Override
    protected int getIvSize() {
        return 12;
    }

    @Override
    protected AlgorithmParameterSpec getParameterSpec(byte[] iv) {
        return new GCMParameterSpec(128, iv);
    }
}
