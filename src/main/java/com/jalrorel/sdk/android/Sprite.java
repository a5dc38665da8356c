package com.jalrorel.sdk.android;

/**
 * The J2ME game Sprite of one whole image: drawn with its transform, its position being the top-left corner of the
 * transformed image.
 */
public class Sprite {
    private final Image image;
    private int transform = 0;
    private int x = 0;
    private int y = 0;

    public Sprite(Image image) {
        this.image = image;
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void paint(AbstractGraphics g) {
        // The whole image with its transform, anchored top-left, so x and y are the transformed
        // image's corner.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, BitmapGraphics.TOP | BitmapGraphics.LEFT);
    }
}
