package app.call;

/**
 * A secure-storage failure. message is its code: KEYSET_UNAVAILABLE, ALGORITHM_UNAVAILABLE, KEY_UNAVAILABLE,
 * DUPLICATE_KEY, VALUE_UNAVAILABLE, STORAGE_CHANGED or READ_ONLY_STORAGE.
 */
public final class StorageException extends RuntimeException {
  public final String message;

  public StorageException(String message) {
    super(message);
    this.message = message;
  }
}
