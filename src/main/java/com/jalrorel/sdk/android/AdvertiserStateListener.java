package com.jalrorel.sdk.android;

/**
 * Told by an advertiser session whether the install callback reached the server.
 */
public interface AdvertiserStateListener {
    /**
     * True when the install callback reached the server.
     */
    void saveAdvertiserState(boolean started);
}
