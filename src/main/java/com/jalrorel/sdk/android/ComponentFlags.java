package com.jalrorel.sdk.android;

/**
 * The flags that an ActivityInitializer is given.
 */
public interface ComponentFlags {
}
