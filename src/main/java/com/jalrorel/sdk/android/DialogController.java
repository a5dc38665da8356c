package com.jalrorel.sdk.android;

import android.app.Dialog;

/**
 * The progress dialog that is shown, if any, and whether the work behind it may go on (its cancel button stops it).
 */
final class DialogController {
    static Dialog activeDialog = null;
    /**
     * Volatile because it is written and read on different threads.
     */
    static volatile boolean waiting = false;

    private DialogController() {
    }
}
