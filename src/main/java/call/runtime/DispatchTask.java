package call.runtime;

import C.n_2;

import K.j;

import L.h_2;

import L0.I_2;

import P0.E_2;
import P0.x_2;

import R0.p_2;

import Z.i_2;

import events.PendingResult;

import io.flutter.plugin.common.EventChannel;

import app.wallet.E5_2;

import v.A_2;
import v.l_2;

public final class DispatchTask implements Runnable {

    public final int kind;

    public final Object target;

    public final boolean value;

    public DispatchTask(Object obj, boolean z, int n) {
        this.kind = n;
        this.target = obj;
        this.value = z;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CallRuntimePlugin plugin = (CallRuntimePlugin) this.target;
                boolean enabled = plugin.foregroundEnabled;
                boolean newValue = this.value;
                // Only a real change acts, so repeating the current state neither re-applies
                // options nor fails the waiting completer.
                if (enabled != newValue) {
                    plugin.foregroundEnabled = newValue;
                    if (newValue) {
                        // disposed is true only when options changed while inactive, so activation
                        // re-applies them at most once and then clears the flag.
                        if (plugin.disposed) {
                            l_2 session = (l_2) plugin.context;
                            session.getClass();
                            h_2.d(E5_2.a(new v.f_2(session, 0))).a(new A5.b_2(1, plugin), (j) plugin.channel);
                            plugin.disposed = false;
                        }
                    } else {
                        // On deactivation the waiting completer is failed and dropped, so it
                        // cannot be failed a second time later.
                        n_2 exception = new n_2("The camera control has became inactive.");
                        i_2 completer = (i_2) plugin.audioController;
                        if (completer != null) {
                            completer.b(exception);
                            plugin.audioController = null;
                        }
                    }
                }
                break;
            }
            case 1: {
                p_2 wrapper = (p_2) this.target;
                wrapper.getClass();
                String tag = I_2.a;
                E_2 engine = wrapper.b.a;
                boolean current = engine.b0;
                boolean newValue = this.value;
                // Only a changed value is stored and announced, so repeating a value posts no
                // event.
                if (current != newValue) {
                    engine.b0 = newValue;
                    x_2 event = new x_2(newValue);
                    engine.n.e(23, event);
                }
                break;
            }
            case 2: {
                PendingResult pendingResult = (PendingResult) this.target;
                EventChannel.EventSink resultHandler = pendingResult.handler;
                // With no sink attached the value is dropped.
                if (resultHandler != null) {
                    resultHandler.success(Boolean.valueOf(this.value));
                }
                break;
            }
            default: {
                A_2 core = (A_2) this.target;
                boolean bl = this.value;
                core.H = bl;
                // I(false) is called only when the value turns true and the state is PENDING_OPEN
                // or OPENING_WITH_ERROR.
                if (bl) {
                    v.x_2 state = core.e;
                    if (state == v.x_2.PENDING_OPEN || state == v.x_2.OPENING_WITH_ERROR) {
                        core.I(false);
                    }
                }
                break;
            }
        }
    }
}
