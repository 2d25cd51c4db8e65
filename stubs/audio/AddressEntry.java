// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): an Executor that posts to a Handler.
package audio;

import android.os.Handler;
import java.util.concurrent.Executor;

public final class AddressEntry implements Executor {
    private final Handler handler;

    public AddressEntry(int kind, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
