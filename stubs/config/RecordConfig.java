// Stand-in for the record plugin's recording configuration (not served): its audio-interruption mode.
package config;

public class RecordConfig {
    public AudioInterruption audioInterruption;
}
