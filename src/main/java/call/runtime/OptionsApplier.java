/*
 * Applies a new capture-option request to a camera-variant CallRuntimePlugin, using the plugin's
 * audioController field as the single slot for the completer of the latest request. Both kinds run
 * the same steps. Any earlier completer is failed with OperationCanceledException, and the new one
 * takes its place. If the control is active, a session config update is submitted, and its
 * completion completes the stored completer with null. Otherwise the request stays pending until
 * DispatchTask kind 0 activates the control.
 */
package call.runtime;

import androidx.camera.core.CameraControl;

import java.util.concurrent.Executor;



import androidx.concurrent.futures.CallbackToFutureAdapter;



import androidx.camera.camera2.internal.Camera2CameraControlImpl;

public final class OptionsApplier implements Runnable {

    public final int kind;

    public final CallRuntimePlugin owner;

    public final CallbackToFutureAdapter.Completer options;

    /**
     * Only the latest completer is kept, so a second request made before the first update finishes
     * cancels the first.
     */
    public OptionsApplier(CallRuntimePlugin plugin, CallbackToFutureAdapter.Completer completer, int i) {
        this.kind = i;
        this.owner = plugin;
        this.options = completer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CallbackToFutureAdapter.Completer completer = this.options;
                CallRuntimePlugin plugin = this.owner;
                // disposed marks an update as pending; it stays true while the control is inactive
                // and is cleared once the update has been submitted.
                plugin.disposed = true;
                CameraControl.OperationCanceledException exception = new CameraControl.OperationCanceledException("Camera2CameraControl was updated with new options.");
                CallbackToFutureAdapter.Completer previous = (CallbackToFutureAdapter.Completer) plugin.audioController;
                if (previous != null) {
                    previous.setException(exception);
                    plugin.audioController = null;
                }
                plugin.audioController = completer;
                if (plugin.foregroundEnabled) {
                    Camera2CameraControlImpl session = (Camera2CameraControlImpl) plugin.context;
                    session.getClass();
                    // The listener reads the slot when it runs, so it completes whichever
                    // completer is stored then, which may be newer than this one.
                    session.updateSessionConfigAsync().addListener(() -> { CallbackToFutureAdapter.Completer waiting = (CallbackToFutureAdapter.Completer) plugin.audioController; if (waiting != null) { waiting.set(null); plugin.audioController = null; } }, (Executor) plugin.channel);
                    plugin.disposed = false;
                }
                return;
            }
            default: {
                CallbackToFutureAdapter.Completer completer = this.options;
                CallRuntimePlugin plugin = this.owner;
                plugin.disposed = true;
                CameraControl.OperationCanceledException exception = new CameraControl.OperationCanceledException("Camera2CameraControl was updated with new options.");
                CallbackToFutureAdapter.Completer previous = (CallbackToFutureAdapter.Completer) plugin.audioController;
                if (previous != null) {
                    previous.setException(exception);
                    plugin.audioController = null;
                }
                plugin.audioController = completer;
                if (plugin.foregroundEnabled) {
                    Camera2CameraControlImpl session = (Camera2CameraControlImpl) plugin.context;
                    session.getClass();
                    session.updateSessionConfigAsync().addListener(() -> { CallbackToFutureAdapter.Completer waiting = (CallbackToFutureAdapter.Completer) plugin.audioController; if (waiting != null) { waiting.set(null); plugin.audioController = null; } }, (Executor) plugin.channel);
                    plugin.disposed = false;
                }
                return;
            }
        }
    }
}
