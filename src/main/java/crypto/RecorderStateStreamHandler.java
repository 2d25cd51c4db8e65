package crypto;

/** A recorder's state stream: its event sink (DispatchTask kinds 23 and 24). */
public final class RecorderStateStreamHandler {
    public Object sink;
}
