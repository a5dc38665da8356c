package com.jalrorel.sdk.android;

import android.util.Log;

/**
 * The log of the SDK's advert classes.
 */
final class SdkLog {
    /**
     * One tag for all three levels, so the SDK's lines filter together.
     */
    private static final String TAG = "SdkAds";

    static void log(String message) {
        Log.i(TAG, message);
    }

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
