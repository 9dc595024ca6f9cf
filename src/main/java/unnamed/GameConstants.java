package unnamed;

import javax.microedition.lcdui.Font;

public abstract class GameConstants {
	public static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	/**
	 * Shared zero-length arrays, so callers need not allocate empty ones.
	 */
	public static final String[] emptyStrings = new String[0];
	public static final int[] emptyInts = new int[0];
	public static final boolean[] emptyFlags = new boolean[0];
	public static final String[] noStrings = new String[0];
	public static final int[] noInts = new int[0];
	public static final boolean[] noFlags = new boolean[0];
	
    // maps a key code to a bit mask of game actions
    public static int keyMask(int key) {
        switch (key) {
        	case -11:
        		return 6291458;
        	case -10:
        		return 1048577;
        	case -7:
        		return 4718594;
        	case -6:
        		return 524289;
        	case -5:
        	case 53:
        		return 4;
        	case -4:
        		return 64;
        	case -3:
        		return 32;
        	case -2:
        	case 56:
        		return 16;
        	case -1:
        		return 8;
        	case 49:
        		return 256;
        	case 50:
        		return 520;
        	case 51:
        		return 1024;
        	case 52:
        		return 2048;
        	case 55:
        		return 16384;
        	default:
        		return 0;
        }
    }
}
