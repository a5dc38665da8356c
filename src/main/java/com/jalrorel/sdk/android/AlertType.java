package com.jalrorel.sdk.android;

/**
 * The kind of an alert (the J2ME AlertType); a Alert keeps the one it is given.
 */
public class AlertType {
}
