package com.jalrorel.sdk.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Shows a purchase message on the UI thread for PurchaseObserver.showDialog: args[0] is the message. The dialog is
 * put in out[0]; closing it lets the waiting caller go on.
 */
final class ShowDialogTask implements Runnable {
	private Object[] args;
	private Dialog[] out;

	ShowDialogTask(PurchaseObserver observer, int dialogId, Object[] args, Dialog[] out) {
		this.args = args;
		this.out = out;
	}

	@Override
	public final void run() {
		try {
			// Runs on the UI thread; with no message the dialog shows an empty text.
			AlertDialog dialog = new AlertDialog.Builder(AppCtrl.context)
					.setMessage(args != null && args.length > 0 ? "" + args[0] : "")
					.setPositiveButton(android.R.string.ok, null).create();
			// Closing it in any way, OK included, releases the waiting caller with true.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface d) {
					PurchaseObserver.clearInProgress(true);
				}
			});
			// Stored before show, so the caller has the dialog once it is on screen.
			out[0] = dialog;
			dialog.show();
		} catch (Exception ex) {
			PurchaseObserver.clearInProgress(false);
		}
	}
}
