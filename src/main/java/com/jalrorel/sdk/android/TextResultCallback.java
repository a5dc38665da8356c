package com.jalrorel.sdk.android;

/**
 * Receives a result as a code and two texts.
 */
abstract class TextResultCallback {
    /**
     * The shape of ResultListener.onResult, without a timeout.
     */
    public abstract void onResult(int code, String s1, String s2);
}
