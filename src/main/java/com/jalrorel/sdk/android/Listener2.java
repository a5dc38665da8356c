package com.jalrorel.sdk.android;

/**
 * Called with the type of each event being reported.
 */
public interface Listener2 {
    void onEvent(EventType type);
}
