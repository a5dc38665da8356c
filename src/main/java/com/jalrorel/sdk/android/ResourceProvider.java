/*
 * Lookup interface that returns a Resource for a given name.
 */
package com.jalrorel.sdk.android;

public abstract interface ResourceProvider
{
  public abstract Resource openResource(String name);
}
