// Stand-in for a media player's audio focus manager (media3's AudioFocusManager, not served; the name is the one the
// tree uses): keeps the focus state it is moved to, the last command sent to the player, and whether focus was given up.
package app.biometric;

import focus.FocusRequest;

public class EncryptedPrefs {
    public FocusRequest focusRequest;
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
