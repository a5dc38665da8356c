package com.jalrorel.sdk.android;

/**
 * Holds a single public, mutable label string.
 */
public class NamedValue {
    public String label = null;

    public NamedValue(String label) {
        this.label = label;
    }
}
