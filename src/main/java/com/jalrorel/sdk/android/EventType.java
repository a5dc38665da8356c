package com.jalrorel.sdk.android;

/**
 * The type of an event reported to a EventListener.
 */
public interface EventType {
}
