// Stand-in for media3's AudioFocusManager (not served): keeps the focus state it is moved to, the last command sent to
// the player, and whether focus was given up.
package androidx.media3.exoplayer;

import androidx.media3.common.AudioAttributes;

public class AudioFocusManager {
    public AudioAttributes audioAttributes;
    public int state;
    public int command;
    public boolean released;

    public void updateState(int state) {
        this.state = state;
    }

    public void sendCommand(int command) {
        this.command = command;
    }

    /** Gives up the audio focus if held. */
    public void release() {
        released = true;
    }
}
