// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): the serial executor's wrapper: runs the task, then lets the executor start the next.
package util;

public final class SequencedRunnable implements Runnable {
    public final int kind;
    public final Object executor;
    public final Runnable task;

    public SequencedRunnable(int kind, Object executor, Runnable task) {
        this.kind = kind;
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            ((app.biometric.BiometricWalletPlugin) executor).runNext();
        }
    }
}
