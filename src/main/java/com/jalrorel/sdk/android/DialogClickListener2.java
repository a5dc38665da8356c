package com.jalrorel.sdk.android;

import android.content.DialogInterface;

/**
 * Click listener bound to a DialogHost; onClick ignores the dialog and button and does nothing.
 */
class DialogClickListener2 implements DialogInterface.OnClickListener {
  final DialogHost owner;
  
  DialogClickListener2(DialogHost paramDialogHost) {
    this.owner = paramDialogHost;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
}
