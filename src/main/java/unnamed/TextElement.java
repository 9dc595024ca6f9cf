/*
 * Base for text elements: keeps a font and a colour, and sets height from the font's line height
 * so that isOnScreen works right away.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Base class for text element.
 */
public abstract class TextElement
		extends Element
{
	public TextElement(Font pFont, int pColor)
	{
		font = pFont;
		color = pColor;
		height = font.getHeight();
	}

	public void setColor(int pColor)
	{
		color = pColor;
	}

	public Font font;
	public int color;
}
