package com.jalrorel.sdk.android;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The J2ME Font: the system typeface at the medium size (16 scaled pixels), measured and drawn with an android Paint.
 */
public final class SystemFont {
    private static SystemFont defaultFont = null;

    /** The text settings; the Bitmap graphics copies them to draw. */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private SystemFont(float size) {
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(size);
    }

    public static synchronized SystemFont getDefault() {
        if (defaultFont == null) {
            // 16 times the system's scaledDensity, so it follows display density and the user's
            // text size; at 1.5 it is 24 pixels. Made once, then shared.
            defaultFont = new SystemFont(16 * Resources.getSystem().getDisplayMetrics().scaledDensity);
        }
        return defaultFont;
    }

    public int charWidth(char c) {
        return stringWidth(String.valueOf(c));
    }

    public int stringWidth(String text) {
        // Rounded to whole pixels; a character's width is that of its one-character string.
        return Math.round(paint.measureText(text));
    }
}
