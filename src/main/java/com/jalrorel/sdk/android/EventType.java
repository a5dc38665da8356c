package com.jalrorel.sdk.android;

/**
 * The type of an event reported to a Listener2.
 */
public interface EventType {
}
