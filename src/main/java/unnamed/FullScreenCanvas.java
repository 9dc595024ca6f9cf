package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class FullScreenCanvas extends Canvas {

	/**
	 * Full-screen mode is set at construction, so every subclass starts full screen.
	 */
	public FullScreenCanvas() {
		super();
		setFullScreenMode(true);
	}

}
