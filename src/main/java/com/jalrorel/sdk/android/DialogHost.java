package com.jalrorel.sdk.android;

/**
 * The owner of an Android dialog whose button only closes it (DialogCloseListener).
 */
class DialogHost {
}
