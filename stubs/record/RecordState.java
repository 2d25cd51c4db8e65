// Stand-in for the record plugin's RecordState: value() is what the state stream sends.
package record;

public enum RecordState {
    PAUSE, RECORD, STOP;

    public int value() {
        return ordinal();
    }
}
