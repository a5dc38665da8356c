package com.jalrorel.sdk.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The events of the canvas (the J2ME Canvas): its GameView hands it touches and keys, the render thread hands it the
 * screen graphics to paint a frame on, and the Display wakes it when it is shown and puts it to rest when it is not.
 * <p>
 * The pointer hooks are J2ME's, on this single-touch path as in the game's canvas: a press reaches
 * onPointerPressed, a drag onPointerDragged and a lift onPointerReleased, at positions in game space.
 */
public abstract class TouchBase extends AbstractChannel {
    /** The key code that the Back key gives. */
    static final int KEY_BACK = 1048560;

    /** The view that shows this canvas, made when the Display first shows it. */
    volatile GameView view = null;

    /** Paints one frame with the given graphics (J2ME paint, which repaint leads to). */
    final void draw(AbstractGraphics g) {
        // Holds g's monitor for the whole frame; other code locking g waits until paint returns.
        synchronized (g) {
            paint(g);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Touches come in view pixels; removing the centring offset gives game space, so 150 with
        // an offset of 30 gives 120. Touches outside the game screen can go negative.
        int x = (int) event.getX() - ScreenOffset.offsetX;
        int y = (int) event.getY() - ScreenOffset.offsetY;
        // Masked, so a second finger's down and up fall to default and are not taken.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            onPointerPressed(x, y);
            return true;
        case MotionEvent.ACTION_MOVE:
            onPointerDragged(x, y);
            return true;
        case MotionEvent.ACTION_UP:
        // A cancel is reported as a release, so a cancelled gesture still ends with
        // onPointerReleased.
        case MotionEvent.ACTION_CANCEL:
            onPointerReleased(x, y);
            return true;
        default:
            return false;
        }
    }

    /**
     * The J2ME key code of an android key: the digits, '*' and '#' as characters, the direction pad as -1 up, -2 down,
     * -3 left, -4 right and -5 select, Back as KEY_BACK, another key by its character; 0 for a key the canvas does
     * not take (such as the volume keys).
     */
    static int keyCodeOf(KeyEvent event) {
        int key = event.getKeyCode();
        if (key >= KeyEvent.KEYCODE_0 && key <= KeyEvent.KEYCODE_9) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so KEYCODE_7 gives '0' + 7, the character
            // '7'.
            return '0' + key - KeyEvent.KEYCODE_0;
        }
        switch (key) {
        case KeyEvent.KEYCODE_STAR: return '*';
        case KeyEvent.KEYCODE_POUND: return '#';
        case KeyEvent.KEYCODE_DPAD_UP: return -1;
        case KeyEvent.KEYCODE_DPAD_DOWN: return -2;
        case KeyEvent.KEYCODE_DPAD_LEFT: return -3;
        case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        // Enter acts as select, like the pad centre.
        case KeyEvent.KEYCODE_ENTER: return -5;
        // KEY_BACK is positive and large, far from the negative pad codes and the common
        // characters.
        case KeyEvent.KEYCODE_BACK: return KEY_BACK;
        // Any other key gives its character; a key with none, such as volume, gives 0.
        default: return event.getUnicodeChar();
        }
    }

    /** A key pressed (not its repeats) or released; false for a key the canvas does not take. */
    boolean onKey(KeyEvent event) {
        int code = keyCodeOf(event);
        // 0 means no J2ME code, so the key is left untaken.
        if (code == 0) {
            return false;
        }
        // A release is always reported, a press only on its first event, so holding a key does not
        // repeat onKeyPressed.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            onKeyReleased(code);
        } else if (event.getRepeatCount() == 0) {
            onKeyPressed(code);
        }
        // A taken key returns true even when its repeat is ignored.
        return true;
    }

    /** Shown: J2ME showNotify. */
    @Override
    protected void onStart() {
        // The channel's start serves as showNotify.
        onScreenShown();
    }

    /** Hidden, or the application stopped: J2ME hideNotify. */
    @Override
    protected void onStop() {
        // The channel's stop serves as hideNotify, through onPause.
        onPause();
    }

    /**
     * Empty hooks: a canvas overrides only those it needs.
     */
    protected void paint(AbstractGraphics g) {
    }

    protected void onPointerDragged(int x, int y) {
    }

    protected void onPointerPressed(int x, int y) {
    }

    protected void onPointerReleased(int x, int y) {
    }

    protected void onKeyPressed(int keyCode) {
    }

    protected void onKeyReleased(int keyCode) {
    }

    protected void onScreenShown() {
    }

    protected void onPause() {
    }
}
