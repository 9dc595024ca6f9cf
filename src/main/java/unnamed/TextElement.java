package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Base class for text element.
 */
public abstract class TextElement
		extends Element
{
	public TextElement(Font pFont, int pWidth)
	{
		font = pFont;
		maxWidth = pWidth;
		// Height is one font line; pFont must not be null.
		height = font.getHeight();
	}

	public void setMaxWidth(int pWidth)
	{
		maxWidth = pWidth;
	}

	public Font font;
	public int maxWidth;
}
