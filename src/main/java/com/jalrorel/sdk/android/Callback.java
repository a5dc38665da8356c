/*
 * Declares a no-argument action that callers run through execute.
 */
package com.jalrorel.sdk.android;

public interface Callback {

  public void execute();
}
