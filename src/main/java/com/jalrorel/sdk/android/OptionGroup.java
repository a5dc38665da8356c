package com.jalrorel.sdk.android;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A choice on a screen (the J2ME ChoiceGroup): exclusive (type 1, radio buttons) or multiple (type 2, check boxes).
 */
public class OptionGroup extends ItemBase {
    private final int type;
    private final ViewGroup choices;
    /** The selection, read back from the buttons whenever one changes. */
    private volatile boolean[] flags = new boolean[0];

    public OptionGroup(String label, int type) {
        super(label);
        this.type = type;
        if (type == 1) {
            // A RadioGroup keeps at most one button checked. Any type other than 1 falls to check
            // boxes, the same as type 2.
            choices = new RadioGroup(AppCtrl.context);
        } else {
            LinearLayout list = new LinearLayout(AppCtrl.context);
            list.setOrientation(LinearLayout.VERTICAL);
            choices = list;
        }
        view.addView(choices);
    }

    /** Adds a choice; the image is not shown. @return its index */
    public int append(String text, Image image) {
        CompoundButton button = type == 1 ? new RadioButton(AppCtrl.context) : new CheckBox(AppCtrl.context);
        button.setText(text);
        button.setOnCheckedChangeListener(new CheckChangeListener(this));
        choices.addView(button);
        // The flags are rebuilt here, so size counts the new choice at once.
        notifyStateChanged();
        // The new button is the last child, so its index is the count minus 1. For example, the
        // third choice gets 2.
        return choices.getChildCount() - 1;
    }

    public void setSelected(int index, boolean selected) {
        ((CompoundButton) choices.getChildAt(index)).setChecked(selected);
    }

    public int size() {
        return flags.length;
    }

    /** @return the selected choice of an exclusive group, else -1 */
    public int getSelectedIndex() {
        boolean[] f = flags;
        // A multiple group always gives -1, whatever is checked; an exclusive group with nothing
        // checked also gives -1.
        for (int i = 0; type == 1 && i < f.length; i++) {
            if (f[i]) {
                return i;
            }
        }
        return -1;
    }

    /** Copies the selection into selected. @return the number of selected choices */
    public int getSelectedFlags(boolean[] selected) {
        boolean[] f = flags;
        int count = 0;
        for (int i = 0; i < f.length; i++) {
            // selected must hold at least size() entries or this throws; entries beyond that are
            // left as they were.
            selected[i] = f[i];
            if (f[i]) {
                count++;
            }
        }
        return count;
    }

    /** A choice was checked or unchecked. */
    void notifyStateChanged() {
        boolean[] f = new boolean[choices.getChildCount()];
        for (int i = 0; i < f.length; i++) {
            f[i] = ((CompoundButton) choices.getChildAt(i)).isChecked();
        }
        flags = f;
    }
}
