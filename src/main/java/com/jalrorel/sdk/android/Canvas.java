package com.jalrorel.sdk.android;

import android.util.DisplayMetrics;

/**
 * The SDK's canvas, the J2ME Canvas that the game draws on. It is as large as the display, from the start (the game
 * makes it before anything is shown). The game asks for a frame with prepareFrame (J2ME repaint) and waits until it
 * is painted with processInput (J2ME serviceRepaints); the frame is painted by the render thread of the canvas's
 * GameView, or in place while that thread holds no surface.
 */
public class Canvas extends MultiTouchInput {
    /** Whether the Display shows this canvas without the status bar. */
    boolean fullScreen = false;

    public Canvas() {
        DisplayMetrics metrics = AppCtrl.context.getResources().getDisplayMetrics();
        // The display's full pixel size. fullScreen is only stored and never changes this size.
        setSize(metrics.widthPixels, metrics.heightPixels);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getCanvasWidth() {
        return width;
    }

    public int getCanvasHeight() {
        return height;
    }

    /** The game action of a key code (J2ME getGameAction): 1 up, 6 down, 2 left, 5 right, 8 fire, else 0. */
    public int handleKeyAction(int keyCode) {
        switch (keyCode) {
        case -1: return 1;
        case -2: return 6;
        case -3: return 2;
        case -4: return 5;
        case -5: return 8;
        // Every code outside -1 to -5 has no game action.
        default: return 0;
        }
    }

    /** Once, before the game loop: the multi-touch path is taken where the device has it. */
    public void initCanvas() {
        supportsMultiTouch();
    }

    public void prepareFrame() {
        // Read once, so the check and the call use the same view. With no view the frame request
        // is dropped.
        GameView shownBy = view;
        if (shownBy != null) {
            shownBy.requestFrame(this);
        }
    }

    public void processInput() {
        GameView shownBy = view;
        if (shownBy != null) {
            // Returns at once when no view shows the canvas.
            shownBy.awaitFrame();
        }
    }

    /** The surface was made again: the renderer starts over on it. */
    public void prepareSurface() {
        if (GlGraphics.isActive()) {
            // Only while GL graphics are in use. The flag tells the renderer to start over.
            GlGraphics.contextLost = true;
        }
    }

    /** Repaints the canvas (on the new surface), without waiting. */
    public void refresh() {
        prepareFrame();
    }

    /** The slot of J2ME sizeChanged: the canvas keeps the display's size, so it is not called. */
    protected void onSizeChanged(int width, int height) {
    }
}
