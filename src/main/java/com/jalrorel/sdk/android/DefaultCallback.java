package com.jalrorel.sdk.android;

/**
 * Default callback.
 */
final class DefaultCallback implements ChannelListener {

    /**
     * Constructs instance of DefaultCallback
     */
    DefaultCallback() {
    }

    /** 
     * @see ChannelListener#onResult(Button, AbstractChannel)
     */
    @Override
    public final void onResult(Button sender, AbstractChannel data) {
        Display.getInstance(null).setChannel(Globals.previousChannel);
    }
}
