package com.jalrorel.sdk.android;

/**
 * Button component which reacts to pointer presses and keys.
 * 
 */
public final class ButtonComponent extends AbstractWidget {

	/**
	 * Button height and padding come from sprite frames and are computed once when the class
	 * loads.
	 */
	public static final int buttonHeight = SizedComponent
	.create(13, 0).getHeight();
	
	private static final int buttonPadding = SizedComponent.create(
			12, 2).getWidth() >> 1;

	private boolean pressed = false;
	
	private ButtonListener listener;


	/**
	 * Create a button.
	 * 
	 *  
	 * @param width
	 * @param label
	 * @param listener
	 *            receives the button actions
	 */
	public ButtonComponent(int width, String label, ButtonListener listener) {
		super(width, buttonHeight, new TextElement(
				label, FontManager.getFont(ResourceStrings.getHintText()),
				buttonPadding, 0, width - buttonPadding,
				buttonHeight, 96));
		setStyle(Theme.getInstance().getButtonStyle());
		this.listener = listener;
	}

	@Override
	public final void onSizeChanged(int width, int height) {
		// stub
	}

	@Override
	public final boolean handleEvent(InputEvent event) {
		
		boolean wasReacted;
		// Type 5 is a key event; only the Back key (KEY_BACK) is passed to the listener.
		if (event.type == 5) {
			if ((event.keyCode == TouchBase.KEY_BACK)
					&& listener != null) {
				wasReacted = listener.onKeyPressed();
			} else {
				wasReacted = false;
			}
		} else if (event.type == 1) {
			pressed = true;
			wasReacted = false;
		} else if (event.type == 2) {
			
			// A release fires onPressed only after a press on this button; a release arriving
			// alone is ignored.
			if (pressed && listener != null) {
				wasReacted = listener.onPressed();
			} else {
				wasReacted = false;
			}
			pressed = false;
		} else if (event.type == 13) {
			// Type 13 cancels the press and reports the event as handled.
			wasReacted = true;
			pressed = false;
		} else {
			wasReacted = super.handleEvent(event);
		}
		
		return wasReacted;
		
	}

	@Override
	public final String toString() {
		return "boxbutton";
	}
	
}
