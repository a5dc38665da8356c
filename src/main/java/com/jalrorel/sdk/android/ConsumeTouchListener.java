/*
 * Swallows every touch on the view it is attached to: returning true marks each event as handled,
 * so no further touch handling sees it.
 */
package com.jalrorel.sdk.android;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
   
    ConsumeTouchListener(final TextItem owner) {
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
            // consume every touch event
            return true;
    }
}
