package com.jalrorel.sdk.android;

import java.io.IOException;

/**
 * The base of a game that the engine runs, as a J2ME MIDlet: AppCtrl creates it on its own thread and passes the
 * activity's lifecycle on as a status (1 started or resumed, 2 paused) and as the request to end.
 */
public class Effect {
    /**
     * These are internal states. updateStatus takes 1 (start) and 2 (pause) instead.
     */
    private static final int PAUSED = 0, ACTIVE = 1, DESTROYED = 2;
    private int status = PAUSED;

    /** A new game object becomes the platform that AppCache serves. */
    public Effect() {
        // The newest game object replaces any earlier one as the platform.
        AppCache.setPlatform(this);
    }

    /** Restores what saveState wrote into the activity's bundle. */
    public void loadState(DataReader in) throws IOException {
    }

    /** Writes the state to keep in the activity's bundle; nothing by default. */
    public void saveState(DataWriter out) throws IOException {
    }

    /** The application started or resumed (the MIDlet's startApp). */
    protected void startApp() {
    }

    /** The application paused (the MIDlet's pauseApp). */
    protected void pauseApp() {
    }

    /** The application ends (the MIDlet's destroyApp); unless unconditional it may refuse by throwing. */
    protected void destroyApp(boolean unconditional) throws ControlException {
    }

    public final synchronized void updateStatus(int newStatus) {
        // Only a real change reaches the game. A start while active or a pause while paused is
        // ignored, and after destroy neither runs.
        if (newStatus == 1 && status == PAUSED) {
            status = ACTIVE;
            startApp();
        } else if (newStatus == 2 && status == ACTIVE) {
            status = PAUSED;
            pauseApp();
        }
    }

    public final synchronized void destroy(boolean unconditional) throws ControlException {
        if (status != DESTROYED) {
            // destroyApp runs first, so if it throws the status is kept and a later forced destroy
            // still calls it.
            destroyApp(unconditional);
            status = DESTROYED;
        }
    }

    /** A property of the application (the MIDlet's getAppProperty). */
    public String getProperty(String key) {
        return Assets.getAppProperty(key);
    }

    /** Ends the application (the MIDlet's notifyDestroyed). */
    public void finish() {
        // Without an activity there is nothing to finish.
        if (AppCtrl.context != null) {
            AppCtrl.context.finish();
        }
    }
}
