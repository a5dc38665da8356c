package com.jalrorel.sdk.android;

import android.content.DialogInterface;

/**
 * Button handler that cancels the shared active dialog, clears it and resets
 * DialogController.waiting; the prompt argument is not used.
 */
final class ProgressDialogCancelListener implements DialogInterface.OnClickListener {

    ProgressDialogCancelListener(DialogPrompt prompt) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogController.activeDialog.cancel();
        DialogController.activeDialog = null;
        DialogController.waiting = false;
    }
}
