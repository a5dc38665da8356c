package com.jalrorel.sdk.android;

import java.util.Vector;

/**
 * A panel of the widget toolkit: an area of the screen holding text blocks. Its host (a PanelHost) lays it out on
 * the screen's size with onLayout, and paints it with paintBox, the graphics moved to the panel's inner corner
 * (getInnerX, getInnerY). Its width is the one it is given; its height grows with each block added, so that it
 * holds them.
 */
public class Panel {

	protected int width;

	protected int height;

	private int x;

	private int y;

	private final Vector blocks = new Vector();

	/** The screen's size changed. */
	public void onSizeChanged(int width, int height) {
	}

	/** Lays the panel out on a screen of the given size: the host calls it when it shows the panel. */
	public void onLayout(int width, int height) {
		layout(width, height);
	}

	/** Fills the screen. */
	public void layout(int width, int height) {
		this.width = width;
		this.height = height;
		// A full-screen panel sits at the origin; setPosition may move it later.
		x = 0;
		y = 0;
	}

	/** A modal panel takes all input while it is shown. */
	public boolean isModal() {
		return false;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Places the panel by its anchor point on the screen (anchor bits 1 centre, 8 right, 2 middle, 32 bottom). */
	public void setPosition(int x, int y, int anchor) {
		// This uses the current size, so call it after layout and after adding blocks. A later
		// size change does not move the panel.
		this.x = BitmapGraphics.alignX(x, getWidth(), anchor);
		this.y = BitmapGraphics.alignY(y, getHeight(), anchor);
	}

	/** The screen position of the panel's content: here its top left corner. */
	public int getInnerX() {
		return x;
	}

	public int getInnerY() {
		return y;
	}

	/** Takes every block away; the height goes back to 0. */
	public void removeAll() {
		blocks.removeAllElements();
		// The height drops to 0 here, even if layout had set it to the screen's height.
		height = 0;
	}

	public void add(TextBlock block) {
		blocks.addElement(block);
		// The height only grows. For example, a block at y 40 with height 20 raises it to 60, but
		// a shorter block never lowers it.
		height = Math.max(height, block.y + block.height);
	}

	/** Paints the blocks, the graphics at the panel's inner corner. */
	public void paintBox(AbstractGraphics g) {
		// Blocks paint in the order they were added, so where two overlap, the later one covers
		// the earlier.
		for (int i = 0; i < blocks.size(); i++) {
			((TextBlock) blocks.elementAt(i)).paint(g);
		}
	}
}
