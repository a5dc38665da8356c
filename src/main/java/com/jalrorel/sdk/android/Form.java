package com.jalrorel.sdk.android;

import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A text field on a screen (the J2ME TextField). The constraints are J2ME's: 3 a phone number (with a button that
 * picks one from the contacts), 0x10000 a password, 0x20000 not editable, 0x80000 no suggestions.
 */
public class Form extends ItemBase {
    private static final int PHONENUMBER = 3;

    final Object lock = new Object();
    /** Made on the UI thread by EditTextInitializer. */
    volatile EditText inputField = null;
    /** Picks a phone number from the contacts; only a phone-number field has it. */
    View pickButton = null;
    private String text;

    public Form(String label, String text, int maxSize, int constraints) {
        super(label);
        AppCtrl.context.runOnUiThread(new EditTextInitializer(this));
        // Blocks, polling every 5 ms, until EditTextInitializer has set inputField on the UI
        // thread.
        while (inputField == null) {
            SystemClock.sleep(5L);
        }
        // Null text is kept as "".
        this.text = text == null ? "" : text;
        // The length filter also applies to setText, so a longer initial text is cut short in the
        // field. getText still returns it whole until the first edit.
        inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
        inputField.setText(this.text);
        // The low 16 bits are the kind and the higher bits are flags. For example, 0x10003 is a
        // phone number with the password flag.
        boolean phone = (constraints & 0xFFFF) == PHONENUMBER;
        int type = phone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT;
        if ((constraints & 0x10000) != 0) {
            type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        if ((constraints & 0x80000) != 0) {
            type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        inputField.setInputType(type);
        // The 0x20000 flag shows the text but disables editing.
        inputField.setEnabled((constraints & 0x20000) == 0);

        FieldListener listener = new FieldListener(this);
        inputField.addTextChangedListener(listener);
        LinearLayout row = new LinearLayout(AppCtrl.context);
        row.addView(inputField, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (phone) {
            ImageButton pick = new ImageButton(AppCtrl.context);
            pick.setImageResource(android.R.drawable.ic_menu_call);
            // One FieldListener serves both the text changes and the pick button.
            pick.setOnClickListener(listener);
            row.addView(pick);
            pickButton = pick;
        }
        view.addView(row);
    }

    /** The text was edited. */
    void update() {
        // The text is written by the edit listener and read by other threads, so both sides hold
        // the lock.
        synchronized (lock) {
            text = inputField.getText().toString();
        }
    }

    public String getText() {
        synchronized (lock) {
            return text;
        }
    }
}
