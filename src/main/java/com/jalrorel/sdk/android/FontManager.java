package com.jalrorel.sdk.android;

import java.util.Hashtable;

/**
 * The toolkit's fonts by name; ResourceStrings gives the names, per screen size and text role ("small_button",
 * "large_error", ...). The SDK's graphics draws one face, the J2ME default font, so every name has that face; each
 * name keeps its one Font.
 */
public final class FontManager {

	private static final Hashtable fonts = new Hashtable();

	private FontManager() {
	}

	public static synchronized Font getFont(String name) {
		// Synchronized, so a name never gets two Font objects; the first request makes it.
		Font font = (Font) fonts.get(name);
		if (font == null) {
			// Every name gets the same default face.
			font = new Font(SystemFont.getDefault());
			fonts.put(name, font);
		}
		return font;
	}
}
