/*
 * Unchecked exception whose message holds a read failure reason.
 */
package app.call;

public final class StorageReadException
  extends RuntimeException
{
  public final String message;
  
  public StorageReadException(String message)
  {
    super(message);
    this.message = message;
  }
}
