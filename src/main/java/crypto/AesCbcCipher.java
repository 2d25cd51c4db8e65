package crypto;

/**
 * One class in two roles: a recorder's state stream (its event sink, DispatchTask kinds 23 and 24) and the holder of a
 * bounded result session (FlushTask's service).
 */
public final class AesCbcCipher {
    public Object sink;
    public Object service;
}
