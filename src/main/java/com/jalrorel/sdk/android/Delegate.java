package com.jalrorel.sdk.android;

/**
 * The object that DelegatingCallback and DelegatingListener hand on to.
 */
public interface Delegate {
}
