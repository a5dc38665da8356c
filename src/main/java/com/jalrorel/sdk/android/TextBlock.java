package com.jalrorel.sdk.android;

import java.util.Vector;

/**
 * A block of text elements, placed in a panel or a widget: one given element, or a text wrapped into lines to a
 * width, one element a line.
 */
public class TextBlock {

	int x;

	int y;

	int width;

	int height;

	private final Vector elements = new Vector();

	/**
	 * The block's size is the element's right and bottom edges.
	 */
	public TextBlock(TextElement element) {
		elements.addElement(element);
		width = element.right;
		height = element.bottom;
	}

	/**
	 * Wraps the text to the width: a line breaks before the space after the last word that fits, or, where no whole
	 * word fits, after the last character that fits (one at least). The flags are the lines' (TextElement).
	 */
	public TextBlock(Font font, int width, String text, int flags) {
		this.width = width;
		int lineHeight = font.getHeight();
		int start = 0;
		while (start < text.length()) {
			// At least one character per line, even one wider than the width, so the loop always
			// advances.
			int end = start + 1;
			int wordEnd = -1;
			for (int i = start + 1; i <= text.length(); i++) {
				// Measures the whole line so far each time and stops at the first one too wide.
				if (font.stringWidth(text.substring(start, i)) > width) {
					break;
				}
				end = i;
				// A word ends at a space or at the text's end; the space itself stays out of the
				// line.
				if (i == text.length() || text.charAt(i) == ' ') {
					wordEnd = i;
				}
			}
			// Breaks at the last word end only when text remains; with room for 6 characters, "ab
			// cd ef" wraps to "ab cd" and "ef".
			if (end < text.length() && wordEnd > start) {
				end = wordEnd;
			}
			// Each line spans the full width, stacked by lineHeight; the final height is lines
			// times lineHeight, 0 for empty text.
			elements.addElement(new TextElement(text.substring(start, end), font, 0, height, width,
					height + lineHeight, flags));
			height += lineHeight;
			start = end;
			// Spaces at the break are dropped so the next line does not start with them.
			while (start < text.length() && text.charAt(start) == ' ') {
				start++;
			}
		}
	}

	/** Places the block by its anchor point (anchor bits 1 centre, 8 right, 2 middle, 32 bottom). */
	public void setPosition(int x, int y, int anchor) {
		// Kept as the top-left corner; paint translates by it.
		this.x = BitmapGraphics.alignX(x, width, anchor);
		this.y = BitmapGraphics.alignY(y, height, anchor);
	}

	void paint(AbstractGraphics g) {
		// Elements are in block space; translating back leaves g as the caller had it.
		g.translate(x, y);
		for (int i = 0; i < elements.size(); i++) {
			((TextElement) elements.elementAt(i)).paint(g);
		}
		g.translate(-x, -y);
	}
}
