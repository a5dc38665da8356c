package com.jalrorel.sdk.android;

/**
 * The look of the toolkit's widgets.
 */
public final class Theme {

	private static final Theme instance = new Theme();

	private Theme() {
	}

	public static Theme getInstance() {
		return instance;
	}

	/** The buttons' style: their background colour, a light grey under the black label. */
	public int getButtonStyle() {
		// An RGB colour with no alpha byte, the same for every button.
		return 0xD0D0D0;
	}
}
