package com.jalrorel.sdk.android;

/**
 * The engine's side of the game object.
 */
final class Engine {
    /** The context holder at the time the game object was made. */
    static Effect currentHolder = null;

    private Engine() {
    }
}
