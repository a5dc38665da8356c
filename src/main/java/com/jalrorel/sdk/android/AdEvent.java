package com.jalrorel.sdk.android;

/**
 * What happens to an advert in its frame.
 */
enum AdEvent {
    /**
     * AdLoader takes any event but CLICKED as loaded or not loaded.
     */
    LOADED, CLICKED, FAILED
}
