package com.jalrorel.sdk.android;

/**
 * Paints what stands in for an image that is not ready yet: a grey square.
 */
public class PlaceholderPainter {

	/** The side of the square, in pixels. */
	static final int SIZE = 16;

	public PlaceholderPainter() {
	}

	/** Paints the square at the anchor point (J2ME anchor bits). */
	public void paint(AbstractGraphics g, int x, int y, int anchor) {
		// One mid-grey for every placeholder, whatever the anchor or size.
		g.setColor(0x808080);
		// The anchor bits place the 16-pixel square around (x, y) instead of at its top-left
		// corner.
		g.fillRect(BitmapGraphics.alignX(x, SIZE, anchor), BitmapGraphics.alignY(y, SIZE, anchor), SIZE, SIZE);
	}
}
