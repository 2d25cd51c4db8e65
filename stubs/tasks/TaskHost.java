// Stand-in for an unidentified library's request host: the executor requests run on.
package tasks;

import java.util.concurrent.Executor;

public final class TaskHost {
    public final Executor executor;

    public TaskHost(Executor executor) {
        this.executor = executor;
    }
}
