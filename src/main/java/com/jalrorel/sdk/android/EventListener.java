/*
 * Callback contract: an implementer receives an EventType on each onEvent call.
 */
package com.jalrorel.sdk.android;

public interface EventListener {
    void onEvent(EventType type);
}
