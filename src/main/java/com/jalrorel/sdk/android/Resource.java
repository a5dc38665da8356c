package com.jalrorel.sdk.android;

/**
 * A resource that a ResourceProvider opens.
 */
public interface Resource {
}
