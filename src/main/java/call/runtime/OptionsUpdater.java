/*
 * Resolver that hands each completer to an OptionsApplier on the plugin's executor and returns the
 * method name as the future's debug tag. Kind 0 uses applier kind 1, and any other kind uses
 * applier kind 0.
 */
package call.runtime;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import java.util.concurrent.Executor;

public final class OptionsUpdater implements CallbackToFutureAdapter.Resolver {

    public final int kind;

    public final CallRuntimePlugin owner;

    public OptionsUpdater(CallRuntimePlugin plugin, int n) {
        this.kind = n;
        this.owner = plugin;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.kind) {
            case 0:
                CallRuntimePlugin plugin = this.owner;
                plugin.getClass();
                ((Executor) plugin.channel).execute(new OptionsApplier(plugin, completer, 1));
                // attachCompleter returns before the applier runs, so the future stays pending
                // until the executor processes it.
                return "addCaptureRequestOptions";
            default:
                CallRuntimePlugin plugin2 = this.owner;
                plugin2.getClass();
                ((Executor) plugin2.channel).execute(new OptionsApplier(plugin2, completer, 0));
                return "clearCaptureRequestOptions";
        }
    }
}
