package com.jalrorel.sdk.android;

/**
 * Receives the actions of a toolkit button (ButtonComponent); each returns whether it handled the action.
 */
public interface ButtonListener {
	/** The button's key was pressed. */
	boolean onKeyPressed();

	/** The button was pressed and released. */
	boolean onPressed();
}
