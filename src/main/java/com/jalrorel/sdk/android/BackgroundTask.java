package com.jalrorel.sdk.android;

/**
 * The SDK's background work; AppCache stops it when the SDK shuts down.
 */
final class BackgroundTask {
    /**
     * Volatile, so a stop set on one thread is seen by threads that read the flag.
     */
    static volatile boolean running = false;

    private BackgroundTask() {
    }

    static void stop() {
        running = false;
    }
}
