/*
 * Adapts a Function1 call to create(): the argument is cast to SharedPreferences, wrapped in an
 * EncryptedSharedPreferences named "FlutterSecureStorage", then wrapped in an
 * EncryptedPrefsHandle.
 */
package support;

import android.content.SharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences;
import kotlin.jvm.functions.Function1;
import prefs.EncryptedPrefsHandle;

/** Opens the keyset handle over the given FlutterSecureStorage preferences; fails when the keyset can't be opened. */
public final class PreferencesFactory implements Function1 {
    public final int kind;

    public PreferencesFactory(int kind) {
        this.kind = kind;
    }

    public EncryptedPrefsHandle create(SharedPreferences preferences) {
        try {
            return new EncryptedPrefsHandle(new EncryptedSharedPreferences("FlutterSecureStorage", preferences));
        } catch (java.security.GeneralSecurityException e) {
            // A GeneralSecurityException becomes an unchecked IllegalStateException with the
            // message keyset_unavailable, keeping the cause, so invoke can throw it through
            // Function1.
            throw new IllegalStateException("keyset_unavailable", e);
        }
    }

    @Override
    public Object invoke(Object preferences) {
        // An argument that is not SharedPreferences fails here with ClassCastException; kind is
        // not consulted.
        return create((SharedPreferences) preferences);
    }
}
