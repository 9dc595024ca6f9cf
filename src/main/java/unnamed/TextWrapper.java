package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
	private TextWrapper() {}
	
	/**
	 * Lines break at spaces where possible. A word longer than lineWidth stays whole and
	 * overflows.
	 */
	public static String[] wrapText(String source, Font font, int lineWidth) {

		String[] wrappedText = null;

		// Only an initial guess; it is grown or shrunk per piece and carried into the next piece
		// and line.
		int displayCharCount = maxCharCount(font, lineWidth);

		// split source into lines
		String[] lines = splitLines(source);


		Vector strings = new Vector();

		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int start = 0;
			int end = line.length();

			boolean done;
			if (end > 0) {
				done = false;
			} else {
				strings.addElement("");
				done = true;
			}
			while (!done) {

				if (start < end) {
					// Clamps the guess to the characters left in this line.
					if (start + displayCharCount > end)
						displayCharCount = end - start;
					String s = line.substring(start, start + displayCharCount);

					if (font.stringWidth(s) < lineWidth - 1) {
						// the line could be too short, so we add
						// chars to it until it doesn't fit on one line anymore.
						while (font.stringWidth(s) < lineWidth - 1
								&& start + displayCharCount < end) {
							displayCharCount++;
							s = line.substring(start, start + displayCharCount);
						}
					}

					// as long as the string is too wide for the line
					// reduce the number of characters in the string
					while (font.stringWidth(s) >= lineWidth) {
						displayCharCount--;
						s = line.substring(start, start + displayCharCount);
					}

					if (start + displayCharCount >= end) {
						// this is the last part of the string
						done = true;
					} else {
						// skip the space at the line break
						if (line.charAt(start + displayCharCount) == ' ') {
							// The space at the break is dropped, so the next piece does not start
							// with it.
							start = start + displayCharCount + 1;
						} else {
							// get rid of parts of words at the end of the line
							int newEnd = s.lastIndexOf(' ');
							// A space at index 0 or none at all gives no usable break. The piece
							// is then extended to the next space in the line.
							if (newEnd < 1) {
								newEnd = line.indexOf(' ', start
										+ displayCharCount);
								if (newEnd == -1) {
									// no space left in the line,
									// so the rest of the line is taken as it is
									s = line.substring(start, end);
									done = true;
								} else {
									s = line.substring(start, newEnd);
									start = newEnd + 1;
								}

							} else {
								// break the line at its last space
								s = line.substring(start, start + newEnd);
								start = start + newEnd + 1;
							}
						}
					}
					strings.addElement(s);
				} else {
					done = true;
				}
			}
		}

		int listSize = strings.size();
		if (listSize > 0) {
			wrappedText = new String[listSize];
			for (int i = 0; i < listSize; i++)
				wrappedText[i] = (String) strings.elementAt(i);
		}
		return wrappedText;
	}
	
	/**
	 * Example: with 'a' 6 px wide and lineWidth 40, the loop stops at 7 (42 px) and returns 6.
	 */
	private static int maxCharCount(Font font, int lineWidth) {
		String s = "aa";
		int result = 2;
		while (font.stringWidth(s) < lineWidth) {
			result++;
			s += 'a';
		}
		result--;
		return result;
	}
	
	/**
	 * Always returns at least one element; "a\nb\n" gives "a", "b" and "".
	 */
	private static String[] splitLines(String source) {
		Vector strings = new Vector();
		int start = 0;
		int end = source.indexOf('\n');
		while (end >= 0) {
			String s = source.substring(start, end);
			if (s == null)
				s = "";
			strings.addElement(s);
			start = end+1;
			end = source.indexOf('\n', start);
		}
		strings.addElement(source.substring(start, source.length()));
		int listSize = strings.size();
		String[] result = new String[listSize];
		for (int i = 0; i < listSize; i++)
			result[i] = (String) strings.elementAt(i);
		return result;
	}
}
