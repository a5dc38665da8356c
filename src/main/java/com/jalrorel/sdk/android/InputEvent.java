package com.jalrorel.sdk.android;

/**
 * An input event for a toolkit widget. Types: 1 pointer pressed, 2 pointer released, 5 key pressed (keyCode: the
 * canvas's key code), 13 press cancelled. The position is relative to the widget's top left corner.
 */
public class InputEvent {

	public final int type;

	public final int keyCode;

	public final int x;

	public final int y;

	/**
	 * Every field is final, so an event is fixed once it is made and one instance may be shared.
	 */
	public InputEvent(int type, int keyCode, int x, int y) {
		this.type = type;
		this.keyCode = keyCode;
		this.x = x;
		this.y = y;
	}
}
