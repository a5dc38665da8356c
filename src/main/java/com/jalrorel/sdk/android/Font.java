package com.jalrorel.sdk.android;

/**
 * A font of the widget toolkit (FontManager gives them by name): the J2ME font it draws with, in black.
 */
public final class Font {

	private final SystemFont face;

	Font(SystemFont face) {
		this.face = face;
	}

	/** The height of a line. */
	public int getHeight() {
		// Passing null returns the font's recommended line spacing, leading included.
		return face.paint.getFontMetricsInt(null);
	}

	public int stringWidth(String text) {
		return face.stringWidth(text);
	}

	/** Draws the text with its top left corner at x, y. */
	void draw(AbstractGraphics g, String text, int x, int y) {
		g.setFont(face);
		// Always black. The graphics keeps this colour after the call.
		g.setColor(0x000000);
		g.drawString(text, x, y, BitmapGraphics.TOP | BitmapGraphics.LEFT);
	}
}
