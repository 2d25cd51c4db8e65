package prefs;

import androidx.security.crypto.EncryptedSharedPreferences;

/** The keyset handle over the FlutterSecureStorage file: its EncryptedSharedPreferences. */
public final class EncryptedPrefsHandle {
    public final EncryptedSharedPreferences prefs;

    public EncryptedPrefsHandle(EncryptedSharedPreferences prefs) {
        this.prefs = prefs;
    }
}
