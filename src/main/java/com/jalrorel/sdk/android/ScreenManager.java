package com.jalrorel.sdk.android;

/**
 * The size limits of the SDK's own screens.
 */
final class ScreenManager {
    private static int maxWidth = 0;
    private static int maxHeight = 0;

    private ScreenManager() {
    }

    /** The largest size for the SDK's screens; 0 leaves a side free. */
    static void setMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    /** Fits the screen size to the limits before the SDK's screens are laid out. */
    static void applyOverrides() {
        // Only shrinks: a side within its limit keeps its size. A limit of 480 on an 800-wide view
        // gives 480.
        if (maxWidth > 0 && AppCache.viewWidth > maxWidth) {
            AppCache.viewWidth = maxWidth;
        }
        if (maxHeight > 0 && AppCache.viewHeight > maxHeight) {
            AppCache.viewHeight = maxHeight;
        }
    }

    static void shutdown() {
        // Back to no limits on either side.
        maxWidth = 0;
        maxHeight = 0;
    }
}
