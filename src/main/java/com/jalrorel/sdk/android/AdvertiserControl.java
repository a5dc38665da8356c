package com.jalrorel.sdk.android;

import android.os.SystemClock;

public class AdvertiserControl {
    public final static void setStatus(int status) {
        Globals.contextHolder.updateStatus(status);
    }

    /**
     * On failure, retries once after 50 ms with running forced to true, whatever was requested.
     */
    public final static void setEnabled(boolean enable) {
        try {
            Globals.contextHolder.setRunning(enable);
        } catch (ControlException ex) {
            try {
                SystemClock.sleep(50L);
                Globals.contextHolder.setRunning(true);
            } catch (ControlException ex2) {
            }
        }
    }
}
