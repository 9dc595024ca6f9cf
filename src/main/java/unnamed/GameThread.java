package unnamed;

public final class GameThread
		extends Thread
{
	public GameThread(GameCanvas pCanvas)
	{
		canvas = pCanvas;
	}

	public final void run()
	{
		while (true)
		{
			// Wait while the canvas is hidden
			frameSignal.await();

			// Check elapsed time
			long lCurrentTime = System.currentTimeMillis();
			elapsed = lCurrentTime - lastFrameTime;

			// At least 40ms required to next frame
			if (elapsed >= 40)
			{
				// Tag time from last time frame update
				lastFrameTime = lCurrentTime;

				// Perform all operations with GC before repaint
				canvas.tick(elapsed);

				// Start repaint
				frameSignal.await();
				// Reset before repaint, so the await below blocks until paint() signals. The await
				// above holds the repaint if the canvas was hidden during tick.
				paintSignal.reset();
				canvas.repaint();

				// Wait for repaint compleate
				paintSignal.await();
			}
			else // Delay required minimum elapsed time
			{
				try
				{
					// Sleeps the remaining time; the wait carries on even if paint signals early.
					paintSignal.waitFor(40 - elapsed);

				} catch (Exception ex)
				{
					Log.log("Thread waitTimeForce : " + ex);
				}
			}
		}
	}

	/** Returns signal for paint gc */
	public static final Signal getPaintSignal()
	{
		return paintSignal;
	}

	/** Returns signal that is set while the canvas is shown */
	public static final Signal getFrameSignal()
	{
		return frameSignal;
	}
	/** Signal fires when gc finish paint operation */
	private static final Signal paintSignal = new Signal(false);
	/** Signal set while the canvas is shown */
	private static final Signal frameSignal = new Signal(false);
	private long elapsed;
	/** Timetag from last time frame update */
	private long lastFrameTime;
	private GameCanvas canvas;
}
