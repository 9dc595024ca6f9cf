package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Error and debug output
 */
public final class Log
{
	private Log()
	{
	}

	public static void configure(MIDlet pMidlet, boolean pDebugMode, int pAlertTimeout)
	{
		midlet = pMidlet;
		debugMode = pDebugMode;
		alertTimeout = pAlertTimeout;
	}

	/** Writes error message */
	public static void showError(String pMessage)
	{
		// Debug mode only prints. The alert and the unconfigured exception apply only when debug
		// mode is off.
		if (debugMode)
		{
			// Debug mode. Write to console.
			System.out.println(pMessage);
		}
		else
		{
			if (midlet == null)
			{
				// Not configured. 
				throw new RuntimeException(pMessage);
			}

			// Release mode. Notify in alert window.
			Alert alert = new Alert("Error!", pMessage, null, null);
			// The timeout is in milliseconds, as passed to configure.
			alert.setTimeout(alertTimeout);
			Display.getDisplay(midlet).setCurrent(alert);
		}
	}

	public static void log(String pMessage)
	{
		// Silent when debug mode is off.
		if (debugMode)
		{
			// Write String to console
			System.out.println(pMessage);
		}
	}

	private static boolean debugMode = false;
	private static MIDlet midlet = null;
	private static int alertTimeout;
}
