package com.jalrorel.sdk.android;

/**
 * Marks the SDK's components.
 */
public interface SdkComponent {
}
