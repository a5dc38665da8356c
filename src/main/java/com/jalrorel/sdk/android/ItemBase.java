package com.jalrorel.sdk.android;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An item of a screen (the J2ME Item): a view, tagged with the item, that shows the label above the item's own
 * views.
 */
public abstract class ItemBase {
    /** The screen that holds this item. */
    ContainerBase owner = null;
    protected final LinearLayout view;

    protected ItemBase(String label) {
        view = new LinearLayout(AppCtrl.context);
        view.setOrientation(LinearLayout.VERTICAL);
        // The tag leads from the view back to this item, so code that is handed only the view can
        // find the item.
        view.setTag(this);
        if (label != null) {
            TextView labelView = new TextView(AppCtrl.context);
            labelView.setText(label);
            view.addView(labelView);
        }
    }

    public View getView() {
        return view;
    }

    /** The id of the item's view, as text. */
    public String getId() {
        // A view with no id set reports View.NO_ID, so the text is then "-1".
        return String.valueOf(view.getId());
    }

    /** Places the item's views left (1), right (2) or centred (3), as the J2ME layout's low bits say. */
    public void setLayout(int layout) {
        // Only the two low bits count: 1 is left, 2 is right, 3 is centre, and 0 also falls to
        // left. For example, 0x13 gives 3, centred.
        int h = layout & 3;
        view.setGravity(h == 3 ? Gravity.CENTER_HORIZONTAL : h == 2 ? Gravity.RIGHT : Gravity.LEFT);
    }
}
