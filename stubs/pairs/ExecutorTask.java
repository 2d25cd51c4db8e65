// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): a task and the executor it runs on (serial executor).
package pairs;

import java.util.concurrent.Executor;

public final class ExecutorTask {
    public final Runnable runnable;
    public final Executor executor;

    public ExecutorTask(Runnable runnable, Executor executor) {
        this.runnable = runnable;
        this.executor = executor;
    }
}
