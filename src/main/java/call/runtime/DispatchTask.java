/*
 * Runs one of four small boolean updates, chosen by kind, on the target object. Kind 0 switches a
 * camera-variant CallRuntimePlugin between active and inactive and settles its waiting completer.
 * Kind 1 sets the skip-silence flag of a Media3 player and notifies its listeners, and kind 2
 * forwards the value to an event sink. Any other kind sets the resuming mode of a Camera2 camera.
 */
package call.runtime;

import androidx.camera.core.CameraControl;

import java.util.concurrent.Executor;

import androidx.camera.camera2.internal.Camera2CameraImpl;

import androidx.media3.common.MediaLibraryInfo;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.ExoPlayerImpl;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import events.PendingResult;

import io.flutter.plugin.common.EventChannel;



import androidx.camera.camera2.internal.Camera2CameraControlImpl;

public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run; the target must have the type that branch casts to, or run throws
     * ClassCastException.
     */
    public final int kind;

    public final Object target;

    public final boolean value;

    /**
     * The arguments come in the order target, value, kind, which differs from the order of the
     * fields.
     */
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
                // Nothing happens when the flag already has the requested value.
                if (enabled != newValue) {
                    plugin.foregroundEnabled = newValue;
                    if (newValue) {
                        // On activation, an update queued while the control was inactive (disposed
                        // true) is submitted now. When it completes on the plugin's executor, the
                        // waiting completer gets null and is cleared. disposed is reset at once,
                        // before the update finishes.
                        if (plugin.disposed) {
                            Camera2CameraControlImpl session = (Camera2CameraControlImpl) plugin.context;
                            session.getClass();
                            session.updateSessionConfigAsync().addListener(() -> { CallbackToFutureAdapter.Completer waiting = (CallbackToFutureAdapter.Completer) plugin.audioController; if (waiting != null) { waiting.set(null); plugin.audioController = null; } }, (Executor) plugin.channel);
                            plugin.disposed = false;
                        }
                    } else {
                        // On deactivation, a waiting completer is failed with
                        // OperationCanceledException and cleared; with none waiting, nothing else
                        // happens.
                        CameraControl.OperationCanceledException exception = new CameraControl.OperationCanceledException("The camera control has became inactive.");
                        CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) plugin.audioController;
                        if (completer != null) {
                            completer.setException(exception);
                            plugin.audioController = null;
                        }
                    }
                }
                break;
            }
            case 1: {
                AudioRendererEventListener.EventDispatcher wrapper = (AudioRendererEventListener.EventDispatcher) this.target;
                wrapper.getClass();
                String tag = MediaLibraryInfo.TAG;
                ExoPlayerImpl engine = wrapper.listener.player;
                boolean current = engine.skipSilenceEnabled;
                boolean newValue = this.value;
                // Listeners are notified only on a real change, and each receives the new value.
                if (current != newValue) {
                    engine.skipSilenceEnabled = newValue;
                    ListenerSet.Event<Player.Listener> event = listener -> listener.onSkipSilenceEnabledChanged(newValue);
                    engine.listeners.sendEvent(23, event);
                }
                break;
            }
            case 2: {
                PendingResult pendingResult = (PendingResult) this.target;
                EventChannel.EventSink resultHandler = pendingResult.handler;
                // Without a sink the value is dropped.
                if (resultHandler != null) {
                    resultHandler.success(Boolean.valueOf(this.value));
                }
                break;
            }
            default: {
                Camera2CameraImpl core = (Camera2CameraImpl) this.target;
                boolean bl = this.value;
                core.mIsActiveResumingMode = bl;
                // Only enabling triggers a reopen attempt, and only from PENDING_OPEN or
                // OPENING_WITH_ERROR; disabling just clears the flag.
                if (bl) {
                    Camera2CameraImpl.InternalState state = core.mState;
                    if (state == Camera2CameraImpl.InternalState.PENDING_OPEN || state == Camera2CameraImpl.InternalState.OPENING_WITH_ERROR) {
                        core.tryForceOpenCameraDevice(false);
                    }
                }
                break;
            }
        }
    }
}
