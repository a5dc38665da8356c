package com.jalrorel.sdk.android;

import android.os.SystemClock;

public class AdvertiserControl {
    public final static void setStatus(int status) {
        Globals.contextHolder.updateStatus(status);
    }

    /**
     * Ends the game object (Effect.destroy); when it refuses, retries once after 50 ms unconditionally.
     */
    public final static void setEnabled(boolean unconditional) {
        try {
            Globals.contextHolder.destroy(unconditional);
        } catch (ControlException ex) {
            try {
                SystemClock.sleep(50L);
                Globals.contextHolder.destroy(true);
            } catch (ControlException ex2) {
            }
        }
    }
}
