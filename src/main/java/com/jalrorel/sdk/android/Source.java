package com.jalrorel.sdk.android;

/**
 * A source of values (Clock).
 */
public interface Source {
}
