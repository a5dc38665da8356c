package com.jalrorel.sdk.android;

/**
 * One line of text in a rectangle (left, top, right, bottom). Flag 0x20 centres it across the rectangle, 0x40 down
 * it; without them it sits at the left, at the top.
 */
public class TextElement {

	private final String text;

	private final Font font;

	final int left;

	final int top;

	final int right;

	final int bottom;

	private final int flags;

	public TextElement(String text, Font font, int left, int top, int right, int bottom, int flags) {
		this.text = text;
		this.font = font;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.flags = flags;
	}

	void paint(AbstractGraphics g) {
		int x = left;
		int y = top;
		if ((flags & 0x20) != 0) {
			// Centred by half the spare width: rectangle 0..100, text 60 wide gives x 20. Text
			// wider than the rectangle starts left of it.
			x += (right - left - font.stringWidth(text)) / 2;
		}
		if ((flags & 0x40) != 0) {
			// The same down the rectangle, with the font's line height.
			y += (bottom - top - font.getHeight()) / 2;
		}
		font.draw(g, text, x, y);
	}
}
