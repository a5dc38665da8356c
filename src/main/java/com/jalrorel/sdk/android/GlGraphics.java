package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import java.util.Vector;

/**
 * Stand-in for the SDK's OpenGL ES renderer, which cannot run on the machines this build runs on. The screen
 * graphics draws with the Bitmap graphics onto one screen Bitmap; endFrame puts that Bitmap, centred, on the
 * view's surface with a plain android Canvas, and the centring is the ScreenOffset of touches. Images are drawn
 * from their own bitmaps, so the queued textures are never uploaded.
 */
final class GlGraphics extends BitmapGraphics {
    /** The textures of the loaded images (BitmapView). */
    static final Vector textureQueue = new Vector();
    /** Set when the surface was made again: the render thread then starts the renderer over. */
    static volatile boolean contextLost = false;
    private static volatile GlGraphics screen = null;
    private static volatile SurfaceHolder surface = null;

    /** The screen graphics, of the game screen's size. */
    GlGraphics(int width, int height) {
        super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        // The newest instance becomes the screen that init and endFrame use.
        screen = this;
    }

    /** Starts on a surface of the given size, the screen centred on it. */
    static void init(SurfaceHolder holder, int width, int height) {
        // For example, a 480x800 surface with a 240x320 screen gives offsets 120 and 240. The
        // offsets are negative when the surface is smaller than the screen.
        ScreenOffset.offsetX = (width - screen.bitmap.getWidth()) / 2;
        ScreenOffset.offsetY = (height - screen.bitmap.getHeight()) / 2;
        // Set last, so isActive is true only once the offsets match this surface.
        surface = holder;
    }

    /** Whether the renderer holds a surface. */
    static boolean isActive() {
        return surface != null;
    }

    static void destroy() {
        surface = null;
    }

    static void queueTextureDelete(TextureData texture) {
        // Only clears the id, since no texture is ever uploaded.
        texture.textureId = 0;
    }

    static void beginFrame() {
    }

    /** Puts the screen on the surface; nothing while the surface is gone. */
    static void endFrame() {
        SurfaceHolder holder = surface;
        // lockCanvas may return null; then no frame is posted.
        Canvas canvas = holder == null ? null : holder.lockCanvas();
        if (canvas != null) {
            try {
                // Black fills the area around the centred screen.
                canvas.drawColor(Color.BLACK);
                synchronized (screen) {
                    canvas.drawBitmap(screen.bitmap, ScreenOffset.offsetX, ScreenOffset.offsetY, null);
                }
            } finally {
                // Posts and unlocks even if drawing throws, so the surface is not left locked.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
