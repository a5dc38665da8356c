/*
 * Interface for objects that can be started and stopped.
 */
package com.jalrorel.sdk.android;

public interface Startable
{
    public abstract void start();
    public abstract void stop();
}
