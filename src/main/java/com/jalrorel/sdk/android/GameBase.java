package com.jalrorel.sdk.android;

/**
 * The base of a game drawn on the SDK's canvas.
 */
public class GameBase extends Effect {
    /** The drawing surface was created or re-created. */
    public void onSurfaceReady() {
    }

    /** Ends the game, as after a platform request that needs the application to close. */
    public void exit(boolean unconditional) {
        try {
            destroy(unconditional);
        } catch (ControlException ex) {
            return;
        }
        finish();
    }
}
