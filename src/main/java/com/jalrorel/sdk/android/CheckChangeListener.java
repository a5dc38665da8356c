/*
 * Forwards every check-state change of a compound button to its option group, without passing on
 * which button changed or its new state.
 */
package com.jalrorel.sdk.android;

import android.widget.CompoundButton;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    private OptionGroup owner;

    CheckChangeListener(final OptionGroup owner) {
        this(owner, (byte)0);
    }

    private CheckChangeListener(final OptionGroup owner, byte dummy) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        owner.notifyStateChanged();
    }
}
