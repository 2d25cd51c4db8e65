package app.call;

/** A bootstrap-marker failure; message is its code. */
public final class BootstrapException extends RuntimeException {
    public final String message;

    public BootstrapException(String message) {
        super(message);
        this.message = message;
    }
}
