// Stand-in for the record plugin's recorder (not served): its configuration and its running recording.
package player;

import config.RecordConfig;

public class AudioRecorder {
    public RecordConfig config;
    public Recording recording;
}
