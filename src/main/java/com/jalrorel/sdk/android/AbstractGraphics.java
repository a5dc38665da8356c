/*
 * Base drawing context that holds the shared paint colour, an accumulated translation offset and
 * the current font, while every draw and clip operation here only logs a debug message. Colours
 * are kept fully opaque inside the paint and handed back without alpha. The clip getters report
 * zero, so callers get real values only from a subclass that overrides them. The constructor picks
 * the default font, and a single matrix is created once and shared by all instances.
 */
package com.jalrorel.sdk.android;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

public class AbstractGraphics
{
    /**
     * Single paint whose colour is the one state the colour setters and getter here share.
     */
    protected final Paint paint = new Paint();
    private int reserved = 0;
    protected int translateX = 0;
    protected int translateY = 0;
    protected SystemFont font;
    /**
     * Created once in the static block and shared by all instances rather than allocated per draw.
     */
    protected static Matrix scratchMatrix;
    
    /**
     * Forces the alpha byte to 0xFF, so any alpha bits in the argument are dropped:
     * setColor(0x80123456) stores 0xFF123456.
     */
    public void setColor(final int color) {
        this.paint.setColor(0xFF000000 | color);
    }
    
    /**
     * Masks off alpha, so the value round-trips with setColor: after setColor(0x123456) this
     * returns 0x123456.
     */
    public int getColor() {
        return this.paint.getColor() & 0xFFFFFF;
    }
    
    public void setColorRGB(final int red, final int green, final int blue) {
        this.paint.setColor(Color.argb(255, red, green, blue));
    }
    
    /**
     * Offsets add up rather than replace, so translate(5, 0) twice leaves translateX at 10; pass
     * negatives to undo.
     */
    public void translate(final int x, final int y) {
        this.translateX += x;
        this.translateY += y;
    }
    
    /**
     * Like the other draw and clip methods here it draws nothing and only logs, so rendering
     * depends on an override.
     */
    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        Log.d("ABSTR_GRAPHX", "empty drawLine");
    }
    
    public void drawRect(final int x, final int y, final int width, final int height) {
        Log.d("ABSTR_GRAPHX", "empty drawRect");
    }
    
    public void setFont(final SystemFont font) {
        // A null font falls back to the default one
        this.font = ((font == null) ? SystemFont.getDefault() : font);
    }
    
    public void drawChar(final char character, final int x, final int y, final int anchor) {
        Log.d("ABSTR_GRAPHX", "empty drawChar(" + character + ", " + x + ", " + y + ", " + anchor + ")");
    }
    
    public void drawString(final String string, final int x, final int y, final int anchor) {
        Log.d("ABSTR_GRAPHX", "empty drawString(" + string + ", " + x + ", " + y + ", " + anchor + ")");
    }
    
    public void drawImage(final Image image, final int x, final int y, final int anchor) {
        Log.d("ABSTR_GRAPHX", "empty drawImage");
    }
    
    public void drawRegion(final Image image, final int xSrc, final int ySrc, final int width, final int height, final int transform, final int xDest, final int yDest, final int anchorPoint) {
        Log.d("ABSTR_GRAPHX", "empty drawRegion");
    }
    
    public void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        Log.d("ABSTR_GRAPHX", "empty fillRoundRect");
    }
    
    public void drawRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        Log.d("ABSTR_GRAPHX", "empty drawRoundRect");
    }
    
    public void fillArc(final int x, final int y, final int w, final int h, final int a0, final int a1) {
        Log.d("ABSTR_GRAPHX", "empty fillArc(" + x + ", " + y + ", " + w + ", " + h + ", " + a0 + ", " + a1 + ")");
    }
    
    public void clipRect(final int x, final int y, final int width, final int height) {
        Log.d("ABSTR_GRAPHX", "empty clipRect");
    }
    
    public void setClip(final int x, final int y, final int width, final int height) {
        Log.d("ABSTR_GRAPHX", "empty setClip");
    }
    
    /**
     * Returns 0 as do the other clip getters here, so clip-based culling sees an empty clip unless
     * overridden.
     */
    public int getClipX() {
        Log.d("ABSTR_GRAPHX", "empty getClipX()");
        return 0;
    }
    
    public int getClipY() {
        Log.d("ABSTR_GRAPHX", "empty getClipY()");
        return 0;
    }
    
    public int getClipWidth() {
        Log.d("ABSTR_GRAPHX", "empty getClipWidth()");
        return 0;
    }
    
    public int getClipHeight() {
        Log.d("ABSTR_GRAPHX", "empty getClipHeight()");
        return 0;
    }
    
    public void fillRect(final int x, final int y, final int width, final int height) {
        Log.d("ABSTR_GRAPHX", "empty fillRect");
    }
    
    public int getTranslateX() {
        return this.translateX;
    }
    
    public int getTranslateY() {
        return this.translateY;
    }
    
    /**
     * Protected so only subclasses create instances; starts with the default font so text calls
     * never see a null font.
     */
    protected AbstractGraphics() {
        this.font = SystemFont.getDefault();
    }
    
    static {
        AbstractGraphics.scratchMatrix = new Matrix();
    }
}
