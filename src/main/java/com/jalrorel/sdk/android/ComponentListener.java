package com.jalrorel.sdk.android;

/**
 * The listener that an ActivityInitializer is given.
 */
public interface ComponentListener {
}
