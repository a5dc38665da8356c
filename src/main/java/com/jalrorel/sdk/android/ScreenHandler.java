package com.jalrorel.sdk.android;

/**
 * The application handler that a game hands to AppCache.init: the SDK's screens on Android views, for the game
 * that is running.
 */
public class ScreenHandler extends WorkerThread {
    public ScreenHandler() {
        // Takes the platform that AppCache holds at construction time.
        super(AppCache.getPlatform());
    }
}
