package app.call;

/** A wallet-state read failure; message is its code (pointer_invalid, generation_missing, ...). */
public final class WalletStateException extends RuntimeException {
    public final String message;

    public WalletStateException(String message) {
        super(message);
        this.message = message;
    }
}
