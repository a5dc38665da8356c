/*
 * Dialog click listener that keeps its DialogHost but does nothing when a button is clicked.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {
  final DialogHost owner;
  
  DialogCloseListener(DialogHost paramDialogHost) {
    this.owner = paramDialogHost;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
}
