package com.jalrorel.sdk.android;

/**
 * Default callback.
 */
final class DefaultCallback implements EngineCallback {

    /**
     * Constructs instance of DefaultCallback
     */
    DefaultCallback() {
    }

    /** 
     * @see EngineCallback#onEvent(EventSource, EventData)
     */
    @Override
    public final void onEvent(EventSource sender, EventData data) {
        Launcher.getInstance((Effect) null).launch(Globals.tertiaryLoader);
    }
}
