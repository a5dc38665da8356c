package com.jalrorel.sdk.android;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A screen (the J2ME Screen) on Android views: a title, the scrolled content with the items in
 * {@link #container}, and a bar with the commands. A pressed command goes to the listener. The Display shows
 * {@link #getView()}.
 */
public abstract class ContainerBase extends AbstractChannel implements View.OnClickListener {
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    /** The scrolled content; it holds {@link #container} first. */
    protected final LinearLayout contentLayout;
    /** The items, one view each, tagged with the item. */
    protected final LinearLayout container;
    /** The commands, one button each, tagged with the command. */
    protected final LinearLayout commandBar;
    protected final Object[] values = new Object[3];
    private final LinearLayout view;
    private final TextView titleView;

    protected ContainerBase() {
        this(false, false);
    }

    /**
     * @param fillViewport the content fills the space between title and commands (so that it can be centred)
     * @param centerTitle the title is centred
     */
    protected ContainerBase(boolean fillViewport, boolean centerTitle) {
        view = new LinearLayout(AppCtrl.context);
        view.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(AppCtrl.context);
        // The title is hidden until setTitle is given a non-null title.
        titleView.setVisibility(View.GONE);
        if (centerTitle) {
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        view.addView(titleView, MATCH, WRAP);

        contentLayout = new LinearLayout(AppCtrl.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        container = new LinearLayout(AppCtrl.context);
        container.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(container, MATCH, WRAP);
        ScrollView scroll = new ScrollView(AppCtrl.context);
        scroll.setFillViewport(fillViewport);
        scroll.addView(contentLayout, MATCH, WRAP);
        // Height 0 with weight 1 gives the scroll view all the space between the title and the
        // command bar, so the bar stays on screen however long the content is.
        view.addView(scroll, new LinearLayout.LayoutParams(MATCH, 0, 1f));

        commandBar = new LinearLayout(AppCtrl.context);
        view.addView(commandBar, MATCH, WRAP);
    }

    /** The view that shows this screen. */
    public View getView() {
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Null hides the title line; an empty string keeps an empty title line shown.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void addCommand(Button command) {
        // A command already in the bar is not added twice. Commands are matched by identity
        // through the button tags.
        if (indexOf(command) >= 0) {
            return;
        }
        android.widget.Button button = new android.widget.Button(AppCtrl.context);
        String label = command.getLabel();
        // a command without a label still shows a word
        button.setText(label != null && label.length() > 0 ? label
                : AppCtrl.context.getString(command.getType() == 3 ? android.R.string.cancel : android.R.string.ok));
        button.setTag(command);
        button.setOnClickListener(this);
        // Each button has weight 1, so the buttons share the bar's width equally.
        commandBar.addView(button, new LinearLayout.LayoutParams(0, WRAP, 1f));
    }

    public void removeCommand(Button command) {
        int index = indexOf(command);
        if (index >= 0) {
            commandBar.removeViewAt(index);
        }
    }

    public void setCommandListener(ChannelListener listener) {
        setListener(listener);
    }

    private int indexOf(Button command) {
        // Compares the tag with ==, so an equal but distinct Button object is not found.
        for (int i = commandBar.getChildCount() - 1; i >= 0; i--) {
            if (commandBar.getChildAt(i).getTag() == command) {
                return i;
            }
        }
        return -1;
    }

    /** A command button was pressed. */
    @Override
    public void onClick(View button) {
        // The listener is read once, so a change between the null check and the call cannot give a
        // null listener.
        ChannelListener l = listener;
        if (l != null) {
            l.onResult((Button) button.getTag(), this);
        }
    }
}
