package com.jalrorel.sdk.android;

/**
 * An object that owns named properties (Property).
 */
public abstract class PropertyOwner {
}
