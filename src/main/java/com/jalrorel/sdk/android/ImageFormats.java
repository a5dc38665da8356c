package com.jalrorel.sdk.android;

/**
 * The start-up settings that AppCtrl reads from the start-up descriptor.
 */
final class ImageFormats {
    /**
     * These are plain statics shared by the whole process. Each default below stands until
     * something assigns the field.
     */
    static String gameClassName = null;
    static boolean fullscreen = true;
    static boolean keepScreenOn = true;
    static String configValue = null;
    static boolean useAltLoader = false;
    /** Present when the game starts through the licence manager. */
    static String dmVersion = null;
    /** Per layout: the short and the long side of the largest screen it serves. */
    static int[][] resolutions = null;
    static String[] assetPrefixes = null;
    static String[] classPrefixes = null;
    static int[] orientations = null;

    private ImageFormats() {
    }
}
