/*
 * Turns a biometric prompt outcome into either a cipher passed to a success function or an error
 * on a Flutter MethodChannel result. Success needs the authentication to carry a CryptoObject
 * holding a Cipher; without one the outcome is reported as AUTH_CONTEXT_MISSING.
 */
package app.call;

import app.biometric.BiometricWalletPlugin;
import androidx.biometric.BiometricPrompt;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import javax.crypto.Cipher;

/**
 * Called back by the biometric prompt. Every outcome clears authState.active, and only the error
 * paths invoke cancelTimer.
 */
public final class BiometricCryptoCallback
  extends BiometricPrompt.AuthenticationCallback
{
  public final Function0 cancelTimer;
  
  public final BiometricWalletPlugin authState;
  
  public final MethodChannel.Result errorReporter;
  
  public final Function1 successHandler;
  
  public BiometricCryptoCallback(Function0 cancelTimer, BiometricWalletPlugin plugin, MethodChannel.Result result, Function1 completion)
  {
    this.cancelTimer = cancelTimer;
    authState = plugin;
    errorReporter = result;
    successHandler = completion;
  }
  
  @Override
  public final void onAuthenticationError(int errorCode, CharSequence errString)
  {
    if (cancelTimer != null) {
      cancelTimer.invoke();
    }
    authState.active = false;
    // Three error codes count as cancellation and give AUTH_CANCELLED; any other code, for example
    // 7, gives AUTH_FAILED with its own message.
    boolean isCancelled = (errorCode == 10) || (errorCode == 5) || (errorCode == 13);
    errorReporter.error(isCancelled ? "AUTH_CANCELLED" : "AUTH_FAILED", 
      isCancelled ? "Biometric authentication cancelled" : "Biometric authentication failed", null);
  }
  
  @Override
  public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult)
  {
    BiometricPrompt.CryptoObject prefsWrapper = authResult.getCryptoObject();
    Cipher cipher = prefsWrapper != null ? prefsWrapper.getCipher() : null;
    // A missing CryptoObject and a CryptoObject without a Cipher both land here, even though
    // authentication itself succeeded.
    if (cipher == null) {
      if (cancelTimer != null) {
        cancelTimer.invoke();
      }
      authState.active = false;
      errorReporter.error("AUTH_CONTEXT_MISSING", "Biometric authentication was not bound to encryption", null);
    } else {
      // The finally clears active even when the success handler throws, and that exception still
      // propagates to the prompt.
      try
      {
        successHandler.invoke(cipher);
      } finally {
        authState.active = false;
      }
    }
  }
}
