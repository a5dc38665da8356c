package com.jalrorel.sdk.android;

/**
 * Lays out the SDK's texts: the width that long lines are wrapped at.
 */
final class TextEngine {
    private int width = 0;

    void setWidth(int width) {
        // The cache is emptied on every call, even when the width is unchanged.
        this.width = width;
        TextCache.flush();
    }
}
