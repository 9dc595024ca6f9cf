package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * State machine. update() advances START, LOGO, LOGO_WAIT (logo shown 1500 ms), SPLASH (loads
 * resources), INTRO (splash until 2000 ms), then MENU. render() draws whichever state is current.
 */
public class GameController {
	public Image[] images;
	private final int STATE_START = 0;
	private final int STATE_LOGO = 1;
	private final int STATE_SPLASH = 2;
	private final int STATE_INTRO = 3;
	private final int STATE_MENU = 4;
	private final int STATE_PLAY = 5;
	private final int STATE_START_GAME = 6;
	private final int STATE_TO_MENU = 7;
	private final int STATE_TO_INFO = 8;
	private final int STATE_LOGO_WAIT = 9;
	private int elapsedMs;
	
	private Image splashTop;
	private Image splashBottom;
	private GameScreen gameView;
	private ListScreen menuView;
	private int state;
	private GameCanvas owner;
	private Image logoImage;
	private int stateTimer;
	
	public GameController(GameCanvas game) {
		owner = game;
		state = STATE_START;
		imageCount = 0;
	}
	
	public void update(long dt) {
		switch (state) {
			case STATE_START:
				try {
					logoImage = Image.createImage("/logo.png");
				} catch (Exception e) {
					Log.showError("Error loading logo - " + e);
				}
				state = STATE_LOGO;
				stateTimer = 0;
				break;
			case STATE_LOGO:
				// LOGO_WAIT does not reset stateTimer, so this dt counts toward its 1500 ms wait.
				stateTimer += dt;
				try {
					Crc32.init();
					// Blocks 0 and 1 are both built with the palette from block 2.
					SpriteData data = ImageLoader.loadImage("/splash.bin", (byte) 0);
					byte[] pal = ImageLoader.loadPalette("/splash.bin", (byte) 2);
					splashTop = ImageLoader.createPngImage(pal, data.pixels, data.transparentColor, 0);
					data = ImageLoader.loadImage("/splash.bin", (byte) 1);
					splashBottom = ImageLoader.createPngImage(pal, data.pixels, data.transparentColor, 0);
				} catch (Exception e){
					Log.showError("error loading splash image - " + e);
				}
				state = STATE_LOGO_WAIT;
				break;
			case STATE_SPLASH:
				elapsedMs += dt;
				imageCount = 0;
				boolean done = false;
				// Counts consecutive /images/N.png from 0 and stops at the first missing one. With
				// 0, 1 and 3 present, imageCount is 2.
				while (!done) {
					try {
						InputStream is = this.getClass().getResourceAsStream("/images/" + imageCount + ".png");
						if (is == null) {
							throw new Exception("is = null!");
						}
						is.close();
						imageCount++;
					} catch (Exception e) {
						Log.log("image " + imageCount + ".png not found!");
						done = true;
					}
				}
				loadGameData();
				try {
					images = new Image[4];
					images[0] = Image.createImage("/rock.png");
					images[1] = Image.createImage("/scissor.png");
					images[2] = Image.createImage("/paper.png");
					images[3] = Image.createImage("/time.png");
				} catch (Exception e) {
					Log.showError("error loading game! : " + e);
				}
				try {
					StringTable.load("/lang/ru.lng");
				} catch (Exception e) {
					Log.showError("Error loading lng : " + e);
				}
				// The menu is opened before the game screen exists, and shown only after both are
				// built.
				menuView = new ListScreen(this, owner);
				menuView.open();
				gameView = new GameScreen(this, owner);
				menuView.showMenu();
				state = STATE_INTRO;
				break;
			case STATE_INTRO:
				// LOGO_WAIT reset elapsedMs to 0 and SPLASH already added one dt, so this includes
				// the loading frame.
				elapsedMs += dt;
				if (elapsedMs >= 2000) {
					// Splash images are released once the menu takes over.
					splashTop = null;
					splashBottom = null;
					state = STATE_MENU;
				}
				break;
			case STATE_MENU:
				menuView.update(dt);
				break;
			case STATE_PLAY:
				gameView.update(dt);
				break;	
			// Reached through startGame(): the next update closes the menu and starts the game.
			case STATE_START_GAME:
				menuView.close();
				gameView.start();
				state = STATE_PLAY;
				break;				
			// Reached through toMenu(): the game screen is unloaded and the menu reopened.
			case STATE_TO_MENU:
				gameView.unload();
				menuView.open();
				menuView.showMenu();
				state = STATE_MENU;
				break;		
			case STATE_TO_INFO:
				gameView.unload();
				menuView.open();
				menuView.showInfo();
				state = STATE_MENU;
				break;		
			case STATE_LOGO_WAIT:
				stateTimer += dt;
				if (stateTimer >= 1500) {
					logoImage = null;
					state = STATE_SPLASH;
					elapsedMs = 0;
				}
				break;
		}
	}

	public void render(Graphics g) {
		switch (state) {
			case STATE_START :
				g.setColor(0x000000);
				// Every full-screen fill assumes a 176x220 display, centred at 88,110.
				g.fillRect(0, 0, 176, 220);
				g.setColor(0xFFFFFF);
				g.drawString("Loading..", 88, 110, Graphics.TOP | Graphics.HCENTER);
				break;
			case STATE_LOGO:
			case STATE_LOGO_WAIT:
				g.setColor(0x000000);
				g.fillRect(0, 0, 176, 220);
				g.drawImage(logoImage, 88, (220 - logoImage.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
				break;
			case STATE_SPLASH : 
			case STATE_INTRO:
				g.drawImage(splashTop, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(splashBottom, 11, (220 - splashBottom.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
				break;	
			case STATE_MENU:
				menuView.paint(g);
				break;	
			case STATE_PLAY:
				gameView.render(g);
				break;	
			case STATE_START_GAME :
			case STATE_TO_MENU:
			case STATE_TO_INFO:
				g.setColor(0x000000);
				g.fillRect(0, 0, 176, 220);
				g.setColor(0xFFFFFF);
				// Transition states show this string for the one frame before update() moves on.
				g.drawString(StringTable.strings[8], 88, 110, Graphics.TOP | Graphics.HCENTER);
				break;	
		}
	}

	public void exitGame() {
		owner.quit();
	}
	
	public void saveGameData() {
		try {
			RecordStore rs = RecordStore.openRecordStore("rpsStorage", true);
			if (rs != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				byte[] bytes = baos.toByteArray();
				if (rs.getNumRecords() == 0) {
					rs.addRecord(bytes, 0, bytes.length);
				} else {
					rs.setRecord(1, bytes, 0, bytes.length);
				}
				bytes = null;
				baos.close();
				baos = null;
				dos.close();
				dos = null;
				rs.closeRecordStore();
				rs = null;
			}
		} catch (Exception e) {
			Log.showError("saveGameData() : " + e);
		}
	}
	
	private void loadGameData() {
		try {
			RecordStore rs = RecordStore.openRecordStore("rpsStorage", true);
			if (rs != null && rs.getNumRecords() > 0) {
				byte[] b = rs.getRecord(1);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
				dis = null;
				b = null;
				rs.closeRecordStore();
				rs = null;
			}
			// With no record yet, the store is still open here.
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			Log.log("loadGameData() : " + e);
		}
	}
	
	public int imageCount;
	
	/**
	 * Sets STATE_START_GAME; the next update() closes the menu and switches to play.
	 */
	public void startGame() {
		state = STATE_START_GAME;
	}
	
	/**
	 * Sets STATE_TO_MENU; the next update() unloads the game and shows the menu.
	 */
	public void toMenu() {
		state = STATE_TO_MENU;
	}
	
	/**
	 * Sets STATE_TO_INFO; the next update() unloads the game and shows the info screen.
	 */
	public void toInfo() {
		state = STATE_TO_INFO;
	}
}
