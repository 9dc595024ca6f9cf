/*
 * MIDlet entry point. The constructor sets up logging, then copies JAD properties into static
 * fields of GameScreen and ListScreen. It then builds the canvas and starts the game thread, which
 * blocks on the frame signal until the canvas is shown. startApp puts the canvas on the display,
 * and destroyApp saves game data before ending the MIDlet.
 */
package ru.lanvetia.rps;

import javax.microedition.lcdui.Display;

import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.GameThread;
import unnamed.ListScreen;
import unnamed.Log;

public class MIDlet extends javax.microedition.midlet.MIDlet {

    public MIDlet() {
	
	Log.configure(this, true, 10000);

	// A Roll-Delay of "abc" makes parseInt throw, so "wrong Roll-Delay value - abc" is logged and
	// the delay falls back to 75 ms.
	String s = "";
	try {
	    s = getAppProperty("Roll-Delay");
	    if ((s == null) || (s.length() == 0)) {
		GameScreen.rollDelay = 75;
	    } else {
		GameScreen.rollDelay = Integer.parseInt(getAppProperty("Roll-Delay"));
	    }
	} catch (Exception ex) {
	    Log.showError("wrong Roll-Delay value - "+s);
	    GameScreen.rollDelay = 75;
	}

		 
	// A missing attribute leaves the matching field null, because getAppProperty returns null for
	// absent properties.
	ListScreen.smsCode 		= this.getAppProperty("Code");
	ListScreen.shortNumber 		= this.getAppProperty("Short-Number");
	ListScreen.paymentText 	= this.getAppProperty("Payment-Text");
	
	ListScreen.game1Name 	= this.getAppProperty("Game1-Name");
	ListScreen.game1Code 	= this.getAppProperty("Game1-Code");
	ListScreen.game2Name 	= this.getAppProperty("Game2-Name");
	ListScreen.game2Code 	= this.getAppProperty("Game2-Code");
	ListScreen.game3Name 	= this.getAppProperty("Game3-Name");
	ListScreen.game3Code 	= this.getAppProperty("Game3-Code");		 
		 

	// The canvas must exist before the thread, since the thread calls its tick and repaint on
	// every frame.
	canvas = new GameCanvas(this);
	gameThread = new GameThread(canvas);
	gameThread.start();

    }

    public void startApp() {
	Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
	// Data is saved before notifyDestroyed ends the MIDlet; GameCanvas.quit also comes through
	// here.
	canvas.saveGameData();
	notifyDestroyed();
    }

    public GameThread gameThread;
    public GameCanvas canvas;
	
}
