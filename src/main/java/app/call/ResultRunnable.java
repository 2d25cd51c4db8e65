/*
 * Runs one of two actions on the target's storageChangeSession. Kinds 0 and 1 end the session
 * outright, and any other kind ends it only if it has been idle past its timeout; both paths then
 * call rescheduleTimer.
 */
package app.call;

public final class ResultRunnable
  implements Runnable
{
  public final int kind;
  
  public final NativeMigrationBridge target;
  
  public ResultRunnable(NativeMigrationBridge target, int kind)
  {
    this.kind = kind;
    this.target = target;
  }
  
  @Override
  public final void run()
  {
    switch (kind)
    {
    default: 
      ((BoundedResultSession)this.target.storageChangeSession).expireIfIdle();
      this.target.rescheduleTimer();
      return;
    case 0: 
    case 1: 
      ((BoundedResultSession)this.target.storageChangeSession).clearTokens();
      this.target.rescheduleTimer();
      return;
    }
  }
}
