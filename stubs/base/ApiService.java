// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): a clock that makes handlers (Media3's Clock.createHandler).
package base;

import android.os.Handler;
import android.os.Looper;

public interface ApiService {
    MapEntry createHandler(Looper looper, Handler.Callback callback);
}
