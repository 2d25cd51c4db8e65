package app.call;

import crypto.AesCbcCipher;

public final class FlushTask implements Runnable
{
	public final int mode;

	public final AesCbcCipher result;

	public FlushTask(final AesCbcCipher result, final int mode)
	{
		this.mode = mode;
		this.result = result;
	}

	@Override
	public final void run()
	{
		// Mode 0 only expires idle state. Mode 1 and any other value close the session and clear
		// activeToken.
		switch(this.mode)
		{
			case 0:
				((CursorService) this.result.service).expireIdle();
				break;
			case 1:
				final CursorService service = (CursorService) this.result.service;
				service.closeSession();
				service.activeToken = null;
				break;
			default:
				final CursorService cs = (CursorService) this.result.service;
				cs.closeSession();
				cs.activeToken = null;
				break;
		}

	}
}
