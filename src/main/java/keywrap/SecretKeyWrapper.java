package keywrap;

import com.it_nomads.fluttersecurestorage.ciphers.KeyCipher;
import java.security.Key;

/** The storage cipher's key cipher over an AES key already unwrapped: read-only, so nothing is wrapped. */
public final class SecretKeyWrapper implements KeyCipher {
    public final Key key;

    public SecretKeyWrapper(Key key) {
        this.key = key;
    }

    @Override
    public byte[] wrap(Key key) {
        throw new UnsupportedOperationException("read-only storage");
    }

    @Override
    public Key unwrap(byte[] wrappedKey, String algorithm) {
        return key;
    }
}
