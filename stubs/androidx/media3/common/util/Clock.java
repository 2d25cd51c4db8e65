// Stand-in for media3's Clock (not served): only createHandler, which BiometricWalletPlugin's library roles call.
package androidx.media3.common.util;

import android.os.Handler;
import android.os.Looper;

public interface Clock {
    HandlerWrapper createHandler(Looper looper, Handler.Callback callback);
}
