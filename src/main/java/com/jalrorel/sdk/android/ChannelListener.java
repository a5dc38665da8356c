package com.jalrorel.sdk.android;

/**
 * Receives the commands pressed on a channel (the J2ME CommandListener).
 */
public interface ChannelListener {
    /**
     * source is the channel that showed the pressed command.
     */
    void onResult(Button command, AbstractChannel source);
}
