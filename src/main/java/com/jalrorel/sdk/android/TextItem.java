package com.jalrorel.sdk.android;

import android.widget.TextView;

/**
 * A text on a screen (the J2ME StringItem); it takes no touches.
 */
public class TextItem extends ItemBase {

    public TextItem(String label, String text) {
        this(label, text, 0);
    }

    /** @param appearance the J2ME appearance; the text is shown plain */
    public TextItem(String label, String text, int appearance) {
        super(label);
        TextView textView = new TextView(AppCtrl.context);
        textView.setText(text);
        // This listener takes the touches on the text so the item does not react to them.
        textView.setOnTouchListener(new ConsumeTouchListener(this));
        view.addView(textView);
    }
}
