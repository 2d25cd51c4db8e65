// Stand-in for androidx.biometric's BiometricPrompt (the sensor is a device): keeps what it was asked to show.
package tasks;

public class AuthPrompt {
    public Object shownInfo;
    public Object shownCrypto;

    public void authenticate(Object info, Object crypto) {
        shownInfo = info;
        shownCrypto = crypto;
    }
}
