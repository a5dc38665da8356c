package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes every key event on the dialog, so back and all other keys are ignored; the prompt
 * argument is not kept.
 */
final class BackKeyBlocker implements DialogInterface.OnKeyListener {

    BackKeyBlocker(DialogPrompt prompt) {
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
