// Stand-in for AndroidX biometric's BiometricManager (the library is not served): the stand-in sensor's status,
// enrolled and available unless the host's side sets another status code.
package androidx.biometric;

import android.content.Context;

public class BiometricManager {
    public static final int BIOMETRIC_SUCCESS = 0;
    /** What canAuthenticate answers: BIOMETRIC_SUCCESS or a platform status code such as 11 (none enrolled). */
    public static volatile int status = BIOMETRIC_SUCCESS;

    public interface Authenticators {
        int BIOMETRIC_STRONG = 15;
        int DEVICE_CREDENTIAL = 1 << 15;
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager();
    }

    public int canAuthenticate(int authenticators) {
        return status;
    }
}
