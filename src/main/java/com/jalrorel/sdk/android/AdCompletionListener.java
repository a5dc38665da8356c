package com.jalrorel.sdk.android;

/**
 * Told when an advert has been put in its frame, and of what happens to it after.
 */
interface AdCompletionListener {
    /**
     * AdWebView calls this only when a listener was given.
     */
    void onAdEvent(AdEvent event);
}
