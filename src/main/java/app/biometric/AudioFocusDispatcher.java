/*
 * Routes Android audio focus changes to one of three handlers chosen by kind, with target cast to
 * the type that kind expects. Kind 0 maps each change onto an AudioFocusManager command and state.
 * Kinds 1 and 2 pass the raw value to a FocusTarget. Any other kind pauses or resumes the
 * AudioRecorder's current Recording. A target of the wrong type for its kind fails with a
 * ClassCastException on the first callback.
 */
package app.biometric;

import android.media.AudioManager;

import java.util.Objects;

import kotlin.collections.SetsKt;

import android.util.Log;

import config.AudioInterruption;
import config.RecordConfig;

import androidx.media3.common.AudioAttributes;
import androidx.media3.exoplayer.AudioFocusManager;

import player.Recording;
import player.AudioRecorder;

import targets.FocusTarget;

public final class AudioFocusDispatcher implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Selects the branch in onAudioFocusChange: 0, 1 and 2 have their own cases, and every other
     * value, negative ones included, reaches the recorder branch.
     */
    public final int kind;
    public final Object target;

    public AudioFocusDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        switch (this.kind) {
            case 0:
                AudioFocusManager audioFocusManager = (AudioFocusManager) this.target;
                // The platform passes -1 for a lasting loss, -2 for a transient loss, -3 for a
                // transient loss that allows ducking and 1 for a gain. -2 and -3 are split off
                // first and handled below.
                if (focusChange != -3 && focusChange != -2) {
                    if (focusChange != -1) {
                        if (focusChange == 1) {
                            audioFocusManager.updateState(2);
                            audioFocusManager.sendCommand(1);
                            return;
                        }
                        // Any other value, such as 2, is only logged and leaves the state
                        // unchanged.
                        Log.w("AudioFocusManager", "Unknown focus change type: " + focusChange);
                        return;
                    }
                    // A lasting loss sends the command before releasing focus and before moving
                    // the state to 1.
                    audioFocusManager.sendCommand(-1);
                    audioFocusManager.release();
                    audioFocusManager.updateState(1);
                    return;
                }
                if (focusChange == -2) {
                    audioFocusManager.sendCommand(0);
                    audioFocusManager.updateState(3);
                    return;
                }
                // Ducking is handled as a transient pause only when the content type is 1 (speech).
                // Otherwise the state moves to 4 and no command is sent.
                AudioAttributes audioAttributes = audioFocusManager.audioAttributes;
                if (!(audioAttributes != null && audioAttributes.contentType == 1)) {
                    audioFocusManager.updateState(4);
                    return;
                }
                audioFocusManager.sendCommand(0);
                audioFocusManager.updateState(3);
                return;
            case 1:
                ((FocusTarget) this.target).onFocus(focusChange);
                return;
            case 2:
                ((FocusTarget) this.target).onFocus(focusChange);
                return;
            default:
                // Any loss marks an active recording as paused and due to resume.
                if (SetsKt.setOf((Object[]) new Integer[]{-1, -2, -3}).contains(Integer.valueOf(focusChange))) {
                    Recording recording = ((AudioRecorder) this.target).recording;
                    // A loss with no recording, or with one that is not active, is ignored. The
                    // resumed flag set here is what later lets a gain restart the recording.
                    if (recording != null && recording.isActive()) {
                        recording.paused.set(true);
                        recording.resumed.set(true);
                        return;
                    }
                    return;
                }
                if (focusChange == 1) {
                    AudioRecorder audioRecorder = (AudioRecorder) this.target;
                    RecordConfig config = audioRecorder.config;
                    // config must be set before a gain reaches this branch, or requireNonNull
                    // throws NullPointerException.
                    Objects.requireNonNull(config);
                    // Gain resumes the recording only with PAUSE_RESUME, a callback, and the resumed
                    // flag set by an earlier loss.
                    if (config.audioInterruption == AudioInterruption.PAUSE_RESUME) {
                        Recording recording = audioRecorder.recording;
                        // Example: loss -2 on an active recording sets both flags; a later gain 1
                        // with PAUSE_RESUME and a callback then calls resume(). A gain while
                        // resumed is still false does nothing.
                        if (recording == null || recording.callback == null || !recording.resumed.get()) {
                            return;
                        }
                        recording.resume();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
