package threading;

import java.util.concurrent.ThreadFactory;

/** Kind 3: the migration bridge's one background thread, a daemon so that it never holds the process. */
public final class BridgeThreadFactory implements ThreadFactory {
    public final int kind;

    public BridgeThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "native-migration");
        thread.setDaemon(true);
        return thread;
    }
}
