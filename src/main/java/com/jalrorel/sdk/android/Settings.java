package com.jalrorel.sdk.android;

/**
 * The widget toolkit's settings.
 */
public final class Settings {

	/** Whether dialog boxes (BoxComponent) are modal: they take all input while they are shown. */
	public static boolean boxModal = true;

	/**
	 * Only static settings; no instance is made.
	 */
	private Settings() {
	}
}
