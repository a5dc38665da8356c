package com.jalrorel.sdk.android;

/**
 * Where the game screen lies on the view's surface: the renderer centres the screen on the surface, and a touch
 * is moved back by this offset into game space.
 */
public final class ScreenOffset {
    /**
     * Subtracted from touch positions; with an offset of 40, a touch at 100 becomes 60.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;

    private ScreenOffset() {
    }
}
