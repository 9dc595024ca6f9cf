package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text block sized to its lines: height is line height times line count, and width ends up as
 * the widest line's pixel width.
 */
public class TextBlock extends TextElement {
	public TextBlock(String[] lines, Font textFont, int color) {
		super(textFont, color);
		text = lines;
		
		if (text != null) {
			height = font.getHeight() * text.length;
			for (int i = 0; i < text.length; i++) {
				int width = font.stringWidth(text[i]);
				if (width > this.width) {
					this.width = width;
				}
			}
		}
	}
	
	public void paint(Graphics g, int x, int y, int anchor) {
		if (text != null) {
			g.setFont(font);
			g.setColor(color);
			// Each line is drawn one font height below the previous one, with the same x and
			// anchor.
			for (int i = 0, lineY = y, h = font.getHeight(); i < text.length; i++, lineY += h) {
				g.drawString(text[i], x, lineY, anchor);
			}
		}
	}

	public String[] text;
}
