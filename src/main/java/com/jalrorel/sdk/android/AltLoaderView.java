package com.jalrorel.sdk.android;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The other loader: it also draws a turning arc in the middle while the game loads.
 */
public class AltLoaderView extends LoaderView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int angle = 0;

    public AltLoaderView(Activity activity) {
        super(activity);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc keeps rescheduling itself only while isReady holds.
        if (isReady()) {
            // The radius is a tenth of the shorter side. For example, 480 by 800 gives 48, a box
            // of 96 pixels.
            int size = Math.min(getWidth(), getHeight()) / 10;
            canvas.drawArc(getWidth() / 2 - size, getHeight() / 2 - size, getWidth() / 2 + size, getHeight() / 2 + size,
                    angle, 90, true, paint);
            // 18 degrees every 50 ms: a full turn in 20 frames, about one second.
            angle = (angle + 18) % 360;
            postInvalidateDelayed(50);
        }
    }
}
