package com.jalrorel.sdk.android;

/**
 * Gets either the result that a TimeoutCallback wraps or, when none came in time, the timeout.
 */
interface ResultListener {
    void onResult(int code, String s1, String s2);

    /**
     * Called when no result came in time; TimeoutTask clears the owner's timeoutTask first.
     */
    void onTimeout();
}
