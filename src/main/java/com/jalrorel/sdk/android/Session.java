package com.jalrorel.sdk.android;

import android.util.Log;

/**
 * The SDK's set-up session inside AppCache.init: opened once the saved state is read, committed when the SDK is
 * ready for the game.
 */
final class Session {
    private static long openedAt = 0L;

    private Session() {
    }

    static void open() {
        openedAt = System.currentTimeMillis();
    }

    static void commit() {
        // Time since open(); if open() never ran, openedAt 0 makes this the whole epoch time.
        Log.d("Session", "SDK ready after " + (System.currentTimeMillis() - openedAt) + " ms");
    }
}
