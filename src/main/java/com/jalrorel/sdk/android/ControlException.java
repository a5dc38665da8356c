package com.jalrorel.sdk.android;

/**
 * Thrown by the game object when it refuses a change of its running state (the J2ME
 * MIDletStateChangeException); AdvertiserControl then retries with the change forced.
 */
public class ControlException extends Exception {
}
