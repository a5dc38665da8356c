/*
 * Draws a framed dialog box around an optional text label and sizes and centers it on the screen.
 * layout calls layoutText, which derives the inner width and height from the screen size, then
 * rebuilds the label child; it then centers the box. paintBox draws a cached background image,
 * then the edge and corner sprites outside the inner area, then the children. getWidth, getHeight,
 * getInnerX and getInnerY add the same padding and border sizes that paintBox draws around the
 * inner area.
 */
package com.jalrorel.sdk.android;

import unnamed.Sprites;

/**
 * Base class for dialog-like boxes with a framed background and an optional
 * text.
 */
public abstract class BoxComponent extends Panel {

	private int innerY;

	protected int contentHeight;

	private String text;

	/**
	 * Bottom padding, side padding and top border sizes come from sprite dimensions, so the frame
	 * matches the images that paintBox draws.
	 */
	private int paddingY = Sprites.height(8, 0);
	private int paddingX = Sprites.width(9, 0);
	private int borderWidth = Sprites.height(11, 0);

	protected final int halfPadding = paddingY >> 1;

	/**
	 * The text block is as wide as the current inner width, so call this only after layoutText has
	 * set width.
	 */
	protected final TextBlock createTextView(String text) {
		Font fnt = FontManager.getFont(ResourceStrings.getButtonText());
		int textW = width;
		return new TextBlock(fnt, textW, text, 0x60);
	}

	/**
	 * Background image for the current inner size; it is rebuilt only when the size no longer
	 * matches.
	 */
	private ImageComponent cachedChild = null;

	/**
	 * Creates dialog with required parameters.
	 * 
	 * @param content
	 *            content to render
	 */
	public BoxComponent(String content) {
		this.text = content; 
	}

	@Override
    public void onSizeChanged(int width, int height) {
    	// stub 
    }	

	@Override
	public final void paintBox(AbstractGraphics g) {
	    
        // The background image is built at the first paint and rebuilt when the size changes.
        if(cachedChild == null || cachedChild.getWidth() != width || cachedChild.getHeight() != height) {
            // ComponentHelper draws a panel of the owner's width and height into a fresh image.
            cachedChild = ComponentHelper.createComponent(
                width, height, new ComponentHelper(this));
        }
        cachedChild.paint(g, 0, 0, BitmapGraphics.TOP | BitmapGraphics.LEFT);

        // The edges sit outside the inner area: the top border starts at -borderWidth, the bottom
        // one at height + paddingY, and the side ones at -paddingX and width + paddingX.
        Sprites.drawHorizontal(g, 11, 0, 0,
            -borderWidth, width, 20);
        Sprites.drawHorizontal(g, 8, 0, 0,
            height + paddingY, width, 36);
        Sprites.drawVertical(g, 9, 0, -paddingX,
            0, height, 20);
        Sprites.drawVertical(g, 10, 0, width
            + paddingX, 0, height, 24);

        // Corners are drawn after the edges so that they cover the edge ends.
        Sprites.drawFrameAnchored(g, 0, -borderWidth, 6, 0, 24);
        Sprites.draw(g, width, -borderWidth, 7, 0);
        Sprites.drawFrameAnchored(g, 0, height, 4, 0, 24);
        Sprites.draw(g, width, height, 5, 0);
	    
		// Children are painted last, so they appear on top of the frame.
		super.paintBox(g);
	}

	@Override
	public void onLayout(int changedWidth, int changedHeight) {
		layout(changedWidth, changedHeight);
	}

	@Override
	public boolean isModal() {
		return Settings.boxModal;
	}

	@Override
	public final int getWidth() {
		// The side padding is counted once per side: an inner width of 200 with paddingX 6 gives
		// 212.
		return width + (paddingX << 1);
	}

	@Override
	public final void layout(int w, int h) {
		// layoutText returns 1 in every case.
		if (layoutText(w, h) > 2) {
			innerY = 3 * height;
			layoutText(-1, h);
		}

		// center on screen
		setPosition(w >> 1, h >> 1, 9);
	}

	@Override
	public final int getHeight() {
		return height + paddingY + borderWidth;
	}

	/**
	 * The inner width (kept in innerY) is the screen width less five side paddings, e.g. 320 - 5 *
	 * 6 = 290. Passing -1 keeps the previous inner width. The label is rebuilt on each call
	 * because removeAll drops all children first.
	 */
	public int layoutText(int contentWidth, int contentHeight) {
		Font labelFnt = FontManager
				.getFont(ResourceStrings.getErrorText());
		if (contentWidth != -1) {
			// This value becomes the box width through width = innerY below.
			innerY = contentWidth - paddingX * 5;
		}
		
		this.contentHeight = contentHeight - (borderWidth + paddingY * 5);
		
		String text = this.text;
		width = innerY;
		removeAll();

		int labelWidth = innerY;

		// create content
		if (text != null) {
			TextBlock labelContainer = new TextBlock(
					labelFnt, labelWidth, text, 0xa);
			// The label is centered horizontally and raised by half the top border.
			labelContainer.setPosition(labelWidth >> 1, -(borderWidth >> 1), 9);
			add(labelContainer);
		}

		return 1;
	}

	@Override
	public final int getInnerX() {
		// Content starts past the left padding and below the top border, the same offsets paintBox
		// uses for the frame.
		return super.getInnerX() + paddingX;
	}

	@Override
	public final int getInnerY() {
		return super.getInnerY() + borderWidth;
	}

	@Override
	public String toString() {
		return "box";
	}

}
