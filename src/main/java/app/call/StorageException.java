package app.call;

/**
 * A secure-storage failure; message is its code (KEYSET_UNAVAILABLE, KEY_UNAVAILABLE, DUPLICATE_KEY,
 * ALGORITHM_UNAVAILABLE, VALUE_UNAVAILABLE, STORAGE_CHANGED, READ_ONLY_STORAGE).
 */
public final class StorageException extends RuntimeException {
    public final String message;

    public StorageException(String message) {
        super(message);
        this.message = message;
    }
}
