package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * The J2ME Image on an android Bitmap. An image loaded by name is a BitmapView (a texture of the renderer); only an
 * image made blank by createImage(width, height) is mutable, and can be drawn on through getGraphics.
 */
public class Image {
    protected Bitmap bitmap = null;
    /** The resource name of a loaded image. */
    protected String name = null;
    private boolean mutable = false;

    protected Image() {
    }

    private Image(Bitmap bitmap, boolean mutable) {
        this.bitmap = bitmap;
        this.mutable = mutable;
    }

    /** Decodes the resource named by name ("/x" names the asset x); a missing or broken one throws UncheckedIOException. */
    protected void load() {
        // A name starting with "/" names a packaged asset.
        InputStream in = Assets.openStream(name);
        try {
            if (in == null) {
                throw new FileNotFoundException(name);
            }
            bitmap = decode(Assets.readAll(in));
        } catch (IOException ex) {
            // Wrapped because this method declares no IOException. load(String) unwraps it again.
            throw new UncheckedIOException(ex);
        } finally {
            Assets.closeReader(in);
        }
    }

    public static Image load(String name) throws IOException {
        Image image = new BitmapView();
        image.name = name;
        try {
            image.load();
        } catch (UncheckedIOException ex) {
            // The caller gets the original IOException, such as FileNotFoundException for a
            // missing resource.
            throw ex.getCause();
        }
        return image;
    }

    private static Bitmap decode(byte[] data, int offset, int length) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps the alpha channel and gives every decoded image the same pixel format.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(data, offset, length, options);
    }

    private static Bitmap decode(byte[] data) throws IOException {
        Bitmap bitmap = decode(data, 0, data.length);
        // decodeByteArray returns null for data it cannot decode. The stream and name paths throw
        // IOException, while the byte-array path throws IllegalArgumentException.
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return bitmap;
    }

    public static Image createImage(InputStream in) throws IOException {
        return new Image(decode(Assets.readAll(in)), false);
    }

    public static Image createImage(byte[] data, int offset, int length) {
        Bitmap bitmap = decode(data, offset, length);
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image");
        }
        return new Image(bitmap, false);
    }

    /** A new mutable image, white as in J2ME. */
    public static Image createImage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A new bitmap starts transparent, so it is filled with white.
        bitmap.eraseColor(Color.WHITE);
        return new Image(bitmap, true);
    }

    /** An image of 0xAARRGGBB pixels, row by row; without processAlpha every pixel is opaque. */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        int[] pixels = rgb;
        if (!processAlpha) {
            // Works on a copy, so the caller's array is unchanged. For example, 0x00FF0000 becomes
            // 0xFFFF0000, opaque red. rgb must hold at least width*height pixels.
            pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = rgb[i] | 0xFF000000;
            }
        }
        return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), false);
    }

    public AbstractGraphics getGraphics() {
        // Only images from createImage(width, height) are mutable.
        if (!mutable) {
            throw new IllegalStateException("immutable image");
        }
        return new BitmapGraphics(bitmap);
    }

    public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
        // Android throws IllegalArgumentException when the region lies outside the bitmap or the
        // array is too small.
        bitmap.getPixels(rgb, offset, scanlength, x, y, width, height);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
