package lambdas;

import audio.AudioRouteController;

import call.runtime.CallRuntimePlugin;

import callbacks.ActionCallback;

/** An action chosen by kind. Kind 5: the call runtime's end handler, which stops route monitoring. */
public final class Disposable implements ActionCallback {

    public final int kind;

    public final Object target;

    public Disposable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void invoke() {
        switch (this.kind) {
            case 5:
                ((AudioRouteController) ((CallRuntimePlugin) this.target).audioController).stopMonitor();
                return;
            default:
                throw new IllegalStateException("Disposable kind " + this.kind);
        }
    }
}
