package unnamed;

/**
 * Signal is thread synchronize class with two states:
 * TRUE and FALSE.
 */
public final class Signal
{
	public Signal(boolean pIsSignaled)
	{
		signaled = pIsSignaled;
	}

	/** Set signal to FALSE state */
	public synchronized void reset()
	{
		signaled = false;
	}

	/** Set signal to TRUE state */
	public synchronized void signal()
	{
		signaled = true;
		notifyAll();
	}

	/** Wait to signal to TRUE state */
	public synchronized void await()
	{
		// The loop re-checks the state after every wakeup; interrupts are ignored.
		while (!signaled)
		{
			try
			{
				wait();
			}
			catch (Exception ex)
			{
			}
		}
	}

	/** Waits for the specified time */
	public synchronized void waitFor(long pTime)
	{
		long startTime = System.currentTimeMillis();
		long elapsed = 0;
		// Always waits the full pTime, because notifyAll from signal only restarts the wait for
		// the time left.
		while (elapsed < pTime)
		{
			try
			{
				wait(pTime - elapsed);
			}
			catch (Exception ex)
			{
			}
			elapsed = System.currentTimeMillis() - startTime;
		}
	}
	private boolean signaled;
}
