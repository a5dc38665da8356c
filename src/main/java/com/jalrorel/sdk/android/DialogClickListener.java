/*
 * Records a dialog's outcome in shared flags. A click marks the dialog as closed and counts as
 * confirmed only for the positive button. onKey returns true, so every key press on the dialog is
 * consumed.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    protected DialogClickListener() {
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int id) {
        Globals.dialogConfirmed = id == DialogInterface.BUTTON_POSITIVE;
        Globals.dialogOpen = false;
    }

    @Override
    public final boolean onKey(final DialogInterface dlg, final int keyCode, final KeyEvent e) {
        return true;
    }
}
