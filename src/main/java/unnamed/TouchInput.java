/*
 * Turns reported touch events into per-update gesture state: press, drag, release, tap, double tap
 * and a coasting fling velocity. startPointer is called on each press to detect double taps.
 * trackPointer merges reported positions and states (0 release, 1 press, 2 move) into one pending
 * event. update applies that event once per frame, then decays and updates the fling velocity when
 * swipes are enabled.
 */
package unnamed;

public class TouchInput {
    public boolean doubleTap;
    private long eventTime;
    public static boolean swipeEnabled = true;
    private int lastTouchY;
    private int lastTouchX;
    public int velX;
    public int velY;
    private int startX;
    private int startY;
    private boolean dragging;
    /**
     * A decaying running total of drag movement, which is added to the velocity on release. It
     * runs opposite to the finger, because each step adds the previous position minus the new one.
     */
    public int offsetX;
    public int offsetY;
    /**
     * The state before the last applied change; justReleased and isTapped compare against it.
     */
    public int lastState;
    // 0 released, 1 pressed, 2 moved
    public int state;
    // -1 nothing pending, -2 press already handled
    private int pendingState;
    private int deltaX;
    private int deltaY;
    private long pressTime;
    public long lastTapTime;
    /**
     * -1 idle; startPointer sets 0 on a double tap, the next update raises it to 1, and the update
     * after that clears doubleTap. This only happens while doubleTapEnabled is set; otherwise
     * doubleTap stays as startPointer left it.
     */
    private int tapCount;
    public int lastX;
    public int lastY;
    public int smoothX;
    public int smoothY;
    private int anchorX;
    private int anchorY;
    public static boolean flickEnabled;
    public static boolean doubleTapEnabled;
    public static int dragThreshold;
    public static int tapRadius;
    
    public TouchInput() {
        startX = 0;
        startY = 0;
        pendingState = -1;
        state = -1;
        deltaX = 0;
        deltaY = 0;
        offsetX = 0;
        offsetY = 0;
        lastTapTime = 0L;
        tapCount = -1;
        dragging = false;
    }
    
    private final void updateState() {
        if (TouchInput.doubleTapEnabled && tapCount != -1) {
            if (tapCount > 0) {
                tapCount = -1;
                doubleTap = false;
            }
            else {
                ++tapCount;
            }
        }
        // While touched, delta is the previous position minus the new one. A finger moving from
        // 100 to 130 gives deltaX -30.
        if (state != 0) {
            lastX = smoothX;
            lastY = smoothY;
            deltaX = lastX - startX;
            deltaY = lastY - startY;
            smoothX = startX;
            smoothY = startY;
        }
        else {
            final int x = startX;
            lastX = x;
            smoothX = x;
            final int y = startY;
            lastY = y;
            smoothY = y;
        }
        if (pendingState != -1 && pendingState != -2) {
            lastState = state;
            switch (pendingState) {
                case 0: {
                    state = 0;
                    break;
                }
                case 1: {
                    offsetY = 0;
                    offsetX = 0;
                    state = 1;
                    break;
                }
                // The running offset gains the delta and loses a third of itself. Starting from 0
                // with delta -30, it becomes -30, then -20.
                case 2: {
                    state = 2;
                    offsetX += deltaX;
                    offsetY += deltaY;
                    offsetX -= offsetX / 3;
                    offsetY -= offsetY / 3;
                    break;
                }
                default: {
                    break;
                }
            }
            // A release is used up and a press becomes -2. A move stays pending, so each later
            // update applies it again with delta 0, and the offset decays by a third each time:
            // 30, 20, 14, 10.
            if (pendingState == 0) {
                pendingState = -1;
            }
            if (pendingState == 1) {
                pendingState = -2;
            }
        }
        else if (state == 0) {
            lastState = state;
        }
    }
    
    /**
     * Velocity shrinks to 7/8 each update: 64, 56, 49. Integer division takes a velocity of 1 down
     * to 0.
     */
    private final void applyInertia() {
        if (velX != 0) {
            velX = velX * 7 / 8;
        }
        if (velY != 0) {
            velY = velY * 7 / 8;
        }
        if (this.isDragging()) {
            dragging = false;
            anchorX = smoothX;
            anchorY = smoothY;
            if (pressTime == -1L) {
                pressTime = eventTime;
            }
            // A press held longer than 70 ms after lastTapTime stops any fling still coasting.
            if (this.hasVelocity() && eventTime - lastTapTime > 70L) {
                velY = 0;
                velX = 0;
            }
        }
        else if (this.isFlicking()) {
            dragging = true;
            velY = 0;
            velX = 0;
        }
        else if (this.justReleased()) {
            if (dragging) {
                velX += offsetX;
                velY += offsetY;
                if (Math.abs(velX) < 15 && Math.abs(velY) < 15) {
                    velX = 0;
                    velY = 0;
                }
            }
            else {
                velX = 0;
                velY = 0;
            }
            pressTime = -1L;
        }
    }
    
    public final void update() {
        eventTime = System.currentTimeMillis();
        this.updateState();
        if (TouchInput.swipeEnabled) {
            this.applyInertia();
        }
    }
    
    public final void startPointer(final int touchX, final int touchY) {
        // A second press within 300 ms and within tapRadius of the last press on both axes counts
        // as a double tap. lastTapTime is reset to 0 so a third press cannot pair with the second.
        if (System.currentTimeMillis() - lastTapTime < 300L && Math.abs(lastTouchX - touchX) < TouchInput.tapRadius && Math.abs(lastTouchY - touchY) < TouchInput.tapRadius) {
            lastTapTime = 0L;
            tapCount = 0;
            doubleTap = true;
        }
        else {
            doubleTap = false;
            tapCount = -1;
            lastTapTime = System.currentTimeMillis();
        }
        this.lastTouchX = touchX;
        this.lastTouchY = touchY;
    }
    
    /**
     * The parameters hide the fields of the same names, so this.startX is the last stored point.
     * While a press is pending or already handled, a move within dragThreshold of that point is
     * ignored when flickEnabled is set, so small jitter does not start a drag.
     */
    public final void trackPointer(final int startX, final int startY, final int pendingState) {
        switch (this.pendingState) {
            case -2: {
                if (TouchInput.flickEnabled && pendingState == 2) {
                    final int dx = startX - this.startX;
                    final int dy = startY - this.startY;
                    if (Math.abs(dx) < TouchInput.dragThreshold && Math.abs(dy) < TouchInput.dragThreshold) {
                        break;
                    }
                }
                this.startX = startX;
                this.startY = startY;
                this.pendingState = pendingState;
                break;
            }
            case -1: {
                this.startX = startX;
                this.startY = startY;
                this.pendingState = pendingState;
                break;
            }
            case 1: {
                if (TouchInput.flickEnabled && pendingState == 2) {
                    final int dx = startX - this.startX;
                    final int dy = startY - this.startY;
                    if (Math.abs(dx) < TouchInput.dragThreshold && Math.abs(dy) < TouchInput.dragThreshold) {
                        break;
                    }
                }
                // fall through
            }
            // A move that arrives while a release or press is still pending is stored as a press,
            // so the press is not lost before an update sees it.
            case 0: {
                this.startX = startX;
                this.startY = startY;
                if (pendingState != 2) {
                    this.pendingState = pendingState;
                }
                else {
                    this.pendingState = 1;
                }
                break;
            }
            case 2: {
                this.startX = startX;
                this.startY = startY;
                // A press reported while a move is pending keeps the move; every other state
                // replaces it.
                if (pendingState != 1) {
                    this.pendingState = pendingState;
                    break;
                }
                this.pendingState = 2;
                break;
            }
            default: {
                break;
            }
        }
    }
    
    public final boolean hasVelocity() {
        return velX != 0 || velY != 0;
    }
    
    public final boolean isDragging() {
        return state == 1;
    }
    
    public final boolean isFlicking() {
        return state == 2;
    }
    
    public final boolean justReleased() {
        return state == 0 && lastState != 0;
    }
    
    /**
     * True only on the update that applies a release directly after a press, with no move applied
     * in between.
     */
    public final boolean isTapped() {
        return state == 0 && lastState == 1;
    }
    
    static {
        TouchInput.flickEnabled = true;
        TouchInput.doubleTapEnabled = false;
        TouchInput.dragThreshold = 10;
        TouchInput.tapRadius = 40;
    }
}
