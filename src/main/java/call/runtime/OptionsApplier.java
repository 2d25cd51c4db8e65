package call.runtime;

import C.n_2;

import K.j;

import L.h_2;

import Z.i_2;

import app.wallet.E5_2;

import v.l_2;

public final class OptionsApplier implements Runnable {

    public final int kind;

    public final CallRuntimePlugin owner;

    public final i_2 options;

    public OptionsApplier(CallRuntimePlugin plugin, i_2 completer, int i) {
        this.kind = i;
        this.owner = plugin;
        this.options = completer;
    }

    @Override
    public final void run() {
        // Kind 1 comes from an add and kind 0 from a clear, but both run identical steps here.
        switch (this.kind) {
            case 0: {
                i_2 completer = this.options;
                CallRuntimePlugin plugin = this.owner;
                // disposed marks options as changed but not yet applied; DispatchTask applies them
                // on the next activation.
                plugin.disposed = true;
                n_2 exception = new n_2("Camera2CameraControl was updated with new options.");
                // A completer that is still waiting is failed before it is replaced, so no earlier
                // caller is left waiting forever.
                i_2 previous = (i_2) plugin.audioController;
                if (previous != null) {
                    previous.b(exception);
                    plugin.audioController = null;
                }
                plugin.audioController = completer;
                // Options apply at once only while active; otherwise disposed stays true until
                // activation.
                if (plugin.foregroundEnabled) {
                    l_2 session = (l_2) plugin.context;
                    session.getClass();
                    h_2.d(E5_2.a(new v.f_2(session, 0))).a(new A5.b_2(1, plugin), (j) plugin.channel);
                    plugin.disposed = false;
                }
                return;
            }
            default: {
                i_2 completer = this.options;
                CallRuntimePlugin plugin = this.owner;
                plugin.disposed = true;
                n_2 exception = new n_2("Camera2CameraControl was updated with new options.");
                i_2 previous = (i_2) plugin.audioController;
                if (previous != null) {
                    previous.b(exception);
                    plugin.audioController = null;
                }
                plugin.audioController = completer;
                if (plugin.foregroundEnabled) {
                    l_2 session = (l_2) plugin.context;
                    session.getClass();
                    h_2.d(E5_2.a(new v.f_2(session, 0))).a(new A5.b_2(1, plugin), (j) plugin.channel);
                    plugin.disposed = false;
                }
                return;
            }
        }
    }
}
