package com.jalrorel.sdk.android;

/**
 * The format of a Property's value.
 */
public class PropertyFormat {
}
