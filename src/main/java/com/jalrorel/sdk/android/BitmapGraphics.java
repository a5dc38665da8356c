package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The J2ME Graphics that draws with android.graphics onto a Bitmap: a mutable image's (Image.getGraphics) and the
 * screen's (GlGraphics). Drawing positions are moved by the translation. The clip is kept in bitmap pixels, within
 * the bitmap, so a later translate does not move it; the getClip methods give it in translated coordinates.
 * As in J2ME, an outline covers one pixel more than its width and height, and shapes are not anti-aliased.
 */
class BitmapGraphics extends AbstractGraphics {
    /** The anchor bits of the J2ME Graphics. */
    static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;

    final Bitmap bitmap;
    private final Canvas canvas;
    private final Paint textPaint = new Paint();
    private final Rect source = new Rect();
    private final Rect target = new Rect();
    private final RectF bounds = new RectF();
    private final float[] matrix = new float[9];
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    BitmapGraphics(Bitmap bitmap) {
        this.bitmap = bitmap;
        canvas = new Canvas(bitmap);
        // This is the base state that clipTo restores to, so each new clip replaces the old one
        // instead of narrowing it.
        canvas.save();
        paint.setAntiAlias(false);
        setClip(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    static int alignX(int x, int width, int anchor) {
        if ((anchor & HCENTER) != 0) {
            return x - width / 2;
        }
        return (anchor & RIGHT) != 0 ? x - width : x;
    }

    static int alignY(int y, int height, int anchor) {
        if ((anchor & VCENTER) != 0) {
            return y - height / 2;
        }
        return (anchor & BOTTOM) != 0 ? y - height : y;
    }

    private Paint fill() {
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private Paint outline() {
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /** Sets the clip to a rectangle of bitmap pixels, cut to the bitmap (long, so that the widest clip fits). */
    private void clipTo(long left, long top, long right, long bottom) {
        // Example: on a 100x80 bitmap, left -10, top 5, right 120, bottom 200 gives a clip at 0,5
        // that is 100 wide and 75 high.
        clipX = (int) Math.max(0, Math.min(left, bitmap.getWidth()));
        clipY = (int) Math.max(0, Math.min(top, bitmap.getHeight()));
        clipWidth = (int) Math.max(0, Math.min(right, bitmap.getWidth()) - clipX);
        clipHeight = (int) Math.max(0, Math.min(bottom, bitmap.getHeight()) - clipY);
        canvas.restore();
        canvas.save();
        canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        // Summed as long, so a huge width such as Integer.MAX_VALUE cannot wrap to a negative
        // right edge.
        long left = (long) x + translateX;
        long top = (long) y + translateY;
        clipTo(left, top, left + width, top + height);
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        long left = (long) x + translateX;
        long top = (long) y + translateY;
        // The new clip is intersected with the current one. An empty intersection leaves width or
        // height 0 through clipTo.
        clipTo(Math.max(left, clipX), Math.max(top, clipY),
                Math.min(left + width, clipX + clipWidth), Math.min(top + height, clipY + clipHeight));
    }

    @Override
    public int getClipX() {
        // The clip is stored in bitmap pixels. After translate(10, 0), a clip starting at pixel 0
        // reads as -10.
        return clipX - translateX;
    }

    @Override
    public int getClipY() {
        return clipY - translateY;
    }

    @Override
    public int getClipWidth() {
        return clipWidth;
    }

    @Override
    public int getClipHeight() {
        return clipHeight;
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // The 0.5 offsets put the one-pixel stroke on pixel centres, so it fills whole pixels
        // without anti-aliasing.
        float endX = x2 + translateX + 0.5f;
        float endY = y2 + translateY + 0.5f;
        canvas.drawLine(x1 + translateX + 0.5f, y1 + translateY + 0.5f, endX, endY, outline());
        // a J2ME line covers both of its end points
        canvas.drawPoint(endX, endY, paint);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        // A zero or negative size draws nothing.
        if (width > 0 && height > 0) {
            x += translateX;
            y += translateY;
            canvas.drawRect(x, y, x + width, y + height, fill());
        }
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        // Zero sizes still draw: a 0x0 outline covers one pixel. Negative sizes draw nothing.
        if (width >= 0 && height >= 0) {
            float left = x + translateX + 0.5f;
            float top = y + translateY + 0.5f;
            canvas.drawRect(left, top, left + width, top + height, outline());
        }
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        bounds.set(x + translateX, y + translateY, x + translateX + width, y + translateY + height);
        // J2ME gives the corner arc's full width and height, android its radii, hence the halves.
        canvas.drawRoundRect(bounds, arcWidth / 2f, arcHeight / 2f, fill());
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        float left = x + translateX + 0.5f;
        float top = y + translateY + 0.5f;
        bounds.set(left, top, left + width, top + height);
        canvas.drawRoundRect(bounds, arcWidth / 2f, arcHeight / 2f, outline());
    }

    /** J2ME angles turn counter-clockwise from three o'clock, android's clockwise. */
    @Override
    public void fillArc(int x, int y, int w, int h, int a0, int a1) {
        bounds.set(x + translateX, y + translateY, x + translateX + w, y + translateY + h);
        // Example: a0 90 and a1 45 become start -90 and sweep -45. That is the same arc, from
        // twelve o'clock turning counter-clockwise.
        canvas.drawArc(bounds, -a0, -a1, true, fill());
    }

    @Override
    public void drawImage(Image image, int x, int y, int anchor) {
        int left = alignX(x, image.getWidth(), anchor) + translateX;
        // an image wholly left or right of the target draws nothing (Robolectric's pixel copy fails on it)
        if (left < canvas.getWidth() && left + image.getWidth() > 0) {
            canvas.drawBitmap(image.bitmap, left, alignY(y, image.getHeight(), anchor) + translateY, null);
        }
    }

    /**
     * Draws a region of an image turned by one of the eight J2ME Sprite transforms (0 none, 1 mirror and 180, 2 mirror,
     * 3 180, 4 mirror and 270, 5 90, 6 270, 7 mirror and 90 degrees clockwise); the anchor places the turned region.
     */
    @Override
    public void drawRegion(Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchorPoint) {
        // Transforms 4 to 7 turn by 90 or 270 degrees, so the turned region's width and height
        // swap for anchoring.
        int w = transform >= 4 ? height : width;
        int h = transform >= 4 ? width : height;
        canvas.save();
        canvas.translate(alignX(xDest, w, anchorPoint) + translateX, alignY(yDest, h, anchorPoint) + translateY);
        // Held from filling scratchMatrix until the canvas has taken it, so no other user of it
        // changes it in between.
        synchronized (scratchMatrix) {
            // maps the region's (u, v) to (a u + b v + c, d u + e v + f) in the turned region
            switch (transform) {
            case 1: turn(1, 0, 0, 0, -1, height); break;
            case 2: turn(-1, 0, width, 0, 1, 0); break;
            // Example: (0,0) maps to (width, height), so the region's top left lands at the turned
            // region's bottom right.
            case 3: turn(-1, 0, width, 0, -1, height); break;
            case 4: turn(0, 1, 0, 1, 0, 0); break;
            // Example: (u,v) maps to (height - v, u), so the top left lands at the top right of a
            // region that is height wide.
            case 5: turn(0, -1, height, 1, 0, 0); break;
            case 6: turn(0, 1, 0, -1, 0, width); break;
            case 7: turn(0, -1, height, -1, 0, width); break;
            default: turn(1, 0, 0, 0, 1, 0); break;
            }
            canvas.concat(scratchMatrix);
        }
        // The region is drawn at 0,0 in image pixels, and the turn and translation then place it.
        source.set(xSrc, ySrc, xSrc + width, ySrc + height);
        target.set(0, 0, width, height);
        canvas.drawBitmap(image.bitmap, source, target, null);
        canvas.restore();
    }

    private void turn(float a, float b, float c, float d, float e, float f) {
        // Only the first two rows are written. matrix[6] and matrix[7] stay 0 from creation and
        // matrix[8] is 1, so the map stays affine.
        matrix[0] = a;
        matrix[1] = b;
        matrix[2] = c;
        matrix[3] = d;
        matrix[4] = e;
        matrix[5] = f;
        matrix[8] = 1;
        scratchMatrix.setValues(matrix);
    }

    @Override
    public void drawChar(char character, int x, int y, int anchor) {
        drawString(String.valueOf(character), x, y, anchor);
    }

    /** Text anchors: LEFT, HCENTER or RIGHT, and TOP, BASELINE or BOTTOM (0 is TOP and LEFT). */
    @Override
    public void drawString(String string, int x, int y, int anchor) {
        // Works on a copy, so the font's own Paint is never recoloured. The colour comes from
        // setColor.
        textPaint.set(font.paint);
        textPaint.setColor(paint.getColor());
        if ((anchor & HCENTER) != 0) {
            // Integer halving: a width of 7 moves x left by 3.
            x -= font.stringWidth(string) / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= font.stringWidth(string);
        }
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        if ((anchor & BOTTOM) != 0) {
            // android's descent is positive and its ascent negative. With ascent -12, a TOP anchor
            // at y 0 draws on baseline 12.
            y -= metrics.descent;
        } else if ((anchor & BASELINE) == 0) {
            y -= metrics.ascent;
        }
        canvas.drawText(string, x + translateX, y + translateY, textPaint);
    }
}
