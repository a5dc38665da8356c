package com.jalrorel.sdk.android;

/**
 * A component that shows an image; create makes one on a new off-screen image to draw on.
 */
public class ImageComponent {

	protected Image image;

	public ImageComponent() {
	}

	/** A component on a new mutable image of the given size (white, as J2ME makes it). */
	public static ImageComponent create(int width, int height) {
		ImageComponent component = new ImageComponent();
		// The image is mutable, so getGraphics can draw on it. A component made with the bare
		// constructor has a null image, and every method below needs one.
		component.image = Image.createImage(width, height);
		return component;
	}

	/** The graphics to draw on its image. */
	public AbstractGraphics getGraphics() {
		return image.getGraphics();
	}

	/** Draws the image at the anchor point (J2ME anchor bits). */
	public void paint(AbstractGraphics g, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
