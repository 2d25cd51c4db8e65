// Stand-in for the record plugin's audio-interruption mode (not served): the mode the focus listener checks.
package config;

public enum AudioInterruption {
    PAUSE_RESUME
}
