/*
 * Unchecked exception whose message holds a BOUNDED_RESULT error code.
 */
package app.call;

public final class BoundedResultException
  extends RuntimeException
{
  public final String message;
  
  public BoundedResultException(String message)
  {
    super(message);
    this.message = message;
  }
}
