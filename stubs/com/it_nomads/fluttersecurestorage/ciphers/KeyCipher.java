// Stand-in for flutter_secure_storage's KeyCipher (the plugin is not served): wraps and unwraps the AES key.
package com.it_nomads.fluttersecurestorage.ciphers;

import java.security.Key;

public interface KeyCipher {
    byte[] wrap(Key key) throws Exception;

    Key unwrap(byte[] wrappedKey, String algorithm) throws Exception;
}
