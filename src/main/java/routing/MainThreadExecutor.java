/*
 * Runs each Runnable by posting it to the call runtime plugin's handler when kind is 2; with any
 * other kind, every execute throws IllegalStateException.
 */
package routing;

import android.os.Handler;

import call.runtime.CallRuntimePlugin;

import java.util.concurrent.Executor;

/** The executor that audio route callbacks run on. Kind 2: the plugin's main-thread handler. */
public final class MainThreadExecutor implements Executor {

    public final int kind;

    public final Object target;

    public MainThreadExecutor(int kind, Object target) {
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
                throw new IllegalStateException("MainThreadExecutor kind " + this.kind);
        }
    }
}
