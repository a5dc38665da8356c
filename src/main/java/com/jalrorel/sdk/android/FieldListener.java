package com.jalrorel.sdk.android;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class FieldListener implements TextWatcher, View.OnClickListener
{
     final Form owner;
    
    FieldListener(final Form form) {
        this(form, (byte)0);
    }
    
    private FieldListener(final Form owner, final byte b) {
        this.owner = owner;
    }
    
    @Override
    public final void afterTextChanged(final Editable editable) {
        this.owner.update();
    }
    
    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }
    
    @Override
    public final void onClick(final View view) {
        synchronized (this.owner.lock) {
            if (view == this.owner.pickButton) {
                new ContactPickerTask(this).execute((Object[]) null);
                SystemClock.sleep(10L);
            }
        }
    }
    
    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }
}
