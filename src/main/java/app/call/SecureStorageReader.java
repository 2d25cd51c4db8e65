/*
 * Reads values through secure stores that keyProvider supplies per key, keeping the store for
 * firstKey open for the reader's lifetime. Every failure is reported as a StorageReadException
 * with the reason storage_changed or read_failed.
 */
package app.call;

import callbacks.ValueCallback;

import java.util.Objects;

public final class SecureStorageReader
  implements AutoCloseable
{
  public final SecureStore currentStore;
  
  public final String firstKey;
  
  public final ValueCallback keyProvider;
  
  public SecureStorageReader(String firstKey, ValueCallback keyProvider)
  {
    this.firstKey = firstKey;
    this.keyProvider = keyProvider;
    // The store is opened in the constructor, so a failure there propagates before any read, and
    // close must be called to release it.
    currentStore = ((SecureStore)keyProvider.invoke(firstKey));
  }
  
  public final String readValue(String key)
  {
    try
    {
      app.wallet.KeyValidator.validate(key);
      String result;
      // firstKey reuses the open store and skips verifyUnchanged.
      if (key.equals(firstKey)) {
        result = ((EncryptedStorage)currentStore).readValue(key);
      } else {
        // other keys are read from a store opened just for this read
        SecureStore store = (SecureStore)keyProvider.invoke(key);
        EncryptedStorage fileStore;
        // The per-read store is closed on both success and failure, and verifyUnchanged must pass
        // after the read or the value is discarded.
        try
        {
          fileStore = (EncryptedStorage)store;
          result = fileStore.readValue(key);
          fileStore.verifyUnchanged();
        }
        catch (Throwable t)
        {
          ((EncryptedStorage)store).close();
          throw t;
        }
        fileStore.close();
      }
      return result;
    }
    catch (Throwable t)
    {
      String reason;
      // Only a StorageException with the message STORAGE_CHANGED becomes storage_changed; key
      // validation errors and all other failures become read_failed.
      if (((t instanceof StorageException)) && (Objects.equals(((StorageException)t).message, "STORAGE_CHANGED"))) {
        reason = "storage_changed";
      } else {
        reason = "read_failed";
      }
      throw new StorageReadException(reason);
    }
  }
  
  @Override
  public final void close()
  {
    ((EncryptedStorage)currentStore).close();
  }
}
