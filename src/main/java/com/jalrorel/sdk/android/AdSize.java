package com.jalrorel.sdk.android;

/**
 * The size of an advert in pixels, one constant per format that AdTypeMap names.
 */
final class AdSize {
    /**
     * AdLoader sizes and anchors every frame with BANNER, which is 320 by 50 pixels.
     */
    static final AdSize BANNER = new AdSize(320, 50);
    static final AdSize MREC = new AdSize(300, 250);
    static final AdSize FULL_BANNER = new AdSize(468, 60);
    static final AdSize LEADERBOARD = new AdSize(728, 90);
    static final AdSize SKYSCRAPER = new AdSize(120, 600);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
