// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): the background worker and its queue.
package workers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundWorker {
    public final ExecutorService queue = Executors.newSingleThreadExecutor();
}
