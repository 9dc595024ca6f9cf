/*
 * Abstract base for drawable items. Subclasses paint at a position and anchor and set width and
 * height, and isOnScreen tests vertical visibility on a 220-pixel-tall screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for all render elements.
 */
public abstract class Element {

    public abstract void paint(Graphics g, int x, int y, int anchor);

    public int getHeight() {
        return height;
    }

    public boolean isOnScreen(int y) {
        // With y = -30 and height 20 the bottom is at -10, so the item is off screen; any y of 220
        // or more is below the screen.
        if (y < 220) {
            if (y + height < 0) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
    public int width = 0;
    public int height = 0;

}
