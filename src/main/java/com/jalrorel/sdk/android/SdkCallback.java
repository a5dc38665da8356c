package com.jalrorel.sdk.android;

/**
 * The callback object that an ActivityInitializer is given.
 */
public interface SdkCallback {
}
