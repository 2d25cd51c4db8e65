// Stand-in for AndroidX biometric's BiometricPrompt and the sensor behind it (a device; the library is not served).
// The stand-in sensor answers each prompt on the prompt's executor: by default it authenticates and hands the crypto
// object back; the host's side (a test, a line of the start's file) can set the platform error code of the next
// answer (e.g. 10 user cancelled, 7 lockout) or hold the next prompt open until answer() is called. It is built on
// an Activity (the library asks for a FragmentActivity, which the Flutter host stand-in's activity is not).
package androidx.biometric;

import android.app.Activity;
import java.util.concurrent.Executor;
import javax.crypto.Cipher;

public class BiometricPrompt {
    /** The platform error code the next prompt answers with; null authenticates. */
    public static volatile Integer nextError;
    /** When set, the next prompt stays open until answer() is called. */
    public static volatile boolean holdNext;
    private static Runnable held;

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }
    }

    public static class CryptoObject {
        private final Cipher cipher;

        public CryptoObject(Cipher cipher) {
            this.cipher = cipher;
        }

        public Cipher getCipher() {
            return cipher;
        }
    }

    public static class AuthenticationResult {
        private final CryptoObject cryptoObject;

        public AuthenticationResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }

        public CryptoObject getCryptoObject() {
            return cryptoObject;
        }
    }

    public static class PromptInfo {
        private final int allowedAuthenticators;

        PromptInfo(int allowedAuthenticators) {
            this.allowedAuthenticators = allowedAuthenticators;
        }

        public int getAllowedAuthenticators() {
            return allowedAuthenticators;
        }

        public static class Builder {
            private int allowedAuthenticators;

            public Builder setTitle(CharSequence title) {
                return this;
            }

            public Builder setSubtitle(CharSequence subtitle) {
                return this;
            }

            public Builder setNegativeButtonText(CharSequence text) {
                return this;
            }

            public Builder setAllowedAuthenticators(int authenticators) {
                allowedAuthenticators = authenticators;
                return this;
            }

            public PromptInfo build() {
                return new PromptInfo(allowedAuthenticators);
            }
        }
    }

    private final Executor executor;
    private final AuthenticationCallback callback;

    public BiometricPrompt(Activity activity, Executor executor, AuthenticationCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public void authenticate(PromptInfo info, CryptoObject crypto) {
        Integer error = nextError;
        nextError = null;
        Runnable answer = () -> executor.execute(() -> {
            if (error == null) {
                callback.onAuthenticationSucceeded(new AuthenticationResult(crypto));
            } else {
                callback.onAuthenticationError(error, "error " + error);
            }
        });
        if (holdNext) {
            holdNext = false;
            held = answer;
        } else {
            answer.run();
        }
    }

    /** Answers the prompt held open by holdNext. */
    public static void answer() {
        Runnable answer = held;
        held = null;
        answer.run();
    }
}
