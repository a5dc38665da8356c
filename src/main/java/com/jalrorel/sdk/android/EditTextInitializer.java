/*
 * Creates the form's input field as a new EditText on the app context when run, so the creation
 * can be scheduled as a Runnable.
 */
package com.jalrorel.sdk.android;

import android.widget.EditText;

final class EditTextInitializer implements Runnable {
    private Form owner;

    EditTextInitializer(final Form owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.inputField = new EditText(AppCtrl.context);
    }
}
