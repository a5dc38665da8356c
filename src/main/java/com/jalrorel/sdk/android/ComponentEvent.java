package com.jalrorel.sdk.android;

/**
 * The event that an ActivityInitializer is given.
 */
public interface ComponentEvent {
}
