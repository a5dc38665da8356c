package com.jalrorel.sdk.android;

import java.util.Vector;

/**
 * A widget of the toolkit: a rectangle of a given size with text blocks, on the background colour of its style.
 * Its host paints it with the graphics at its top left corner and hands it input through dispatch.
 */
public abstract class BaseWidget {

	protected int width;

	protected int height;

	/** The background colour, -1 for none. */
	private int style = -1;

	/**
	 * Blocks are painted in the order they were added, so later blocks cover earlier ones.
	 */
	private final Vector blocks = new Vector();

	public BaseWidget(int w, int h) {
		width = w;
		height = h;
	}

	public void add(TextBlock block) {
		blocks.addElement(block);
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/** The widget's size changed. */
	public void onSizeChanged(int width, int height) {
	}

	/** Reacts to an event; returns whether it did. */
	public boolean handleEvent(InputEvent event) {
		return false;
	}

	/**
	 * Hands an event to the widget: a press outside the widget is not its own, and a release outside it ends a
	 * press as a cancel (type 13).
	 */
	public final boolean dispatch(InputEvent event) {
		// A press (1) or release (2) is checked against the widget's own rectangle, from 0,0 to
		// width by height. Other event types pass through unchanged.
		if ((event.type == 1 || event.type == 2)
				&& !ComponentHelper.inRect(event.x, event.y, 0, 0, width, height)) {
			if (event.type == 1) {
				return false;
			}
			// The cancel keeps the key code and position, so handleEvent can still end the press
			// it started.
			event = new InputEvent(13, event.keyCode, event.x, event.y);
		}
		return handleEvent(event);
	}

	public void paint(AbstractGraphics g) {
		// With -1 nothing is filled, and whatever lies under the widget shows through.
		if (style != -1) {
			g.setColor(style);
			g.fillRect(0, 0, width, height);
		}
		for (int i = 0; i < blocks.size(); i++) {
			((TextBlock) blocks.elementAt(i)).paint(g);
		}
	}
}
