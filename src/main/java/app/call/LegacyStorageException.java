/*
 * Unchecked exception for failed legacy-storage reads. It carries the source, a detail string, a
 * recoverable flag, and a caller-facing message that becomes getMessage().
 */
package app.call;

public final class LegacyStorageException extends RuntimeException {
    public final boolean recoverable;
    public final String source;
    public final String detail;
    public final String safeMessage;

    public LegacyStorageException(String source, String detail, Throwable cause, String safeMessage, boolean recoverable) {
        super(safeMessage, cause);
        this.source = source;
        this.detail = detail;
        this.safeMessage = safeMessage;
        this.recoverable = recoverable;
    }

    /**
     * Bit 16 of defaultsMask forces recoverable to false: mask 16 gives false, and mask 0 keeps
     * the argument. The message is fixed text.
     */
    public LegacyStorageException(String source, String detail, Throwable cause, boolean recoverable, int defaultsMask) {
        this(source, detail, cause, "Legacy storage could not be read safely.", (defaultsMask & 16) != 0 ? false : recoverable);
    }

    public LegacyStorageException(String source, String detail, Throwable cause, boolean recoverable) {
        this(source, detail, cause, recoverable, 0);
    }
}
