package com.jalrorel.sdk.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * The content view while the game loads: it is ready once it has been laid out, when the screen's size is known.
 */
public class LoaderView extends View {
    /**
     * Volatile because onSizeChanged sets it on the UI thread and isReady may be read from another
     * thread.
     */
    private volatile boolean ready = false;

    public LoaderView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Being laid out to a zero size makes the view not ready again.
        ready = w > 0 && h > 0;
    }

    public boolean isReady() {
        return ready;
    }

    public void release() {
        ready = false;
        setBackground(null);
    }
}
