/*
 * Lets an object be told to update itself through one refresh call.
 */
package com.jalrorel.sdk.android;

public interface Refreshable {
    public void refresh();
}
