/*
 * Runnable that performs one maintenance step, chosen by an int mode fixed at construction, on the
 * session held by the given bridge.
 */
package app.call;

public final class FlushTask implements Runnable
{
	public final int mode;

	public final NativeMigrationBridge result;

	public FlushTask(final NativeMigrationBridge result, final int mode)
	{
		this.mode = mode;
		this.result = result;
	}

	@Override
	public final void run()
	{
		// Mode 0 only expires idle state. Mode 1 and any other value close the session and clear
		// lastToken.
		switch(this.mode)
		{
			case 0:
				((BoundedResultSession) this.result.notificationChangeSession).expireIfIdle();
				break;
			case 1:
				final BoundedResultSession service = (BoundedResultSession) this.result.notificationChangeSession;
				service.resetPending();
				service.lastToken = null;
				break;
			default:
				final BoundedResultSession cs = (BoundedResultSession) this.result.notificationChangeSession;
				cs.resetPending();
				cs.lastToken = null;
				break;
		}

	}
}
