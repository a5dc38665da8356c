package com.jalrorel.sdk.android;

/**
 * A source of content (StreamSource).
 */
public interface ContentSource {
}
