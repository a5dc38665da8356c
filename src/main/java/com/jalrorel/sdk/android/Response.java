package com.jalrorel.sdk.android;

/**
 * The answer that a FormCallback receives.
 */
public class Response {
}
