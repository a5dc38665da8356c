package com.jalrorel.sdk.android;

import java.util.Hashtable;

/**
 * The SDK's texts as laid out for the current language and width; emptied when either changes.
 */
final class TextCache {
    private static final Hashtable lines = new Hashtable();

    private TextCache() {
    }

    /**
     * All laid-out lines are dropped; TextEngine.setWidth calls this on every width change.
     */
    static void flush() {
        lines.clear();
    }
}
