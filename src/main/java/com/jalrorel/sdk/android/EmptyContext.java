package com.jalrorel.sdk.android;

/**
 * The context holder when the game drives the activity itself (an ActivityDelegate): it has no state of its own.
 */
final class EmptyContext extends Effect {
}
