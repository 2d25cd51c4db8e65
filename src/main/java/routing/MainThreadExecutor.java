package routing;

import android.os.Handler;

import call.runtime.CallRuntimePlugin;

import java.util.concurrent.Executor;

/** The executor that audio route callbacks run on. Kind 2: the plugin's main-thread handler. */
public final class RouteSink implements Executor {

    public final int kind;

    public final Object target;

    public RouteSink(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void execute(Runnable command) {
        switch (this.kind) {
            case 2:
                ((Handler) ((CallRuntimePlugin) this.target).handler).post(command);
                return;
            default:
                throw new IllegalStateException("RouteSink kind " + this.kind);
        }
    }
}
