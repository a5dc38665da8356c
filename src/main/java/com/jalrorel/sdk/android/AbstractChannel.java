package com.jalrorel.sdk.android;

/**
 * Base class for a sized, labelled channel that can be active or resting, with an optional
 * listener.
 */
public abstract class AbstractChannel {

    /**
     * @return the width of this channel.
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height of this channel.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the label of this channel.
     */
    public void setLabel(final String label) {
        this.label = label;
    }

    protected ChecksumHasher wrapper = null;
    /**
     * An optional listener.
     */
    protected ChannelListener listener = null;
    /**
     * The width of this channel.
     */
    protected int width = 0;
    /**
     * The height of this channel.
     */
    protected int height = 0;
    /**
     * Whether this channel is active.
     */
    protected boolean active = false;
    /**
     * The label of this channel.
     */
    protected String label = null;

    /**
     * Triggered when the channel goes
     * from the resting state to active.
     */
    protected void onStart() {
    }

    /**
     * Triggered when the channel goes from
     * the active state to resting.
     */
    protected void onStop() {
    }

    /**
     * Sets the size of this channel.
     */
    protected void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Accepts a request; the request must not be null.
     */
    public void setRequest(Button val) {
        // Rejects null explicitly; a non-null request is accepted and not stored.
        if (val == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Handles a request; does nothing by default.
     */
    public void onRequest(Button val) {
    }

    /**
     * Sets the listener.
     */
    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * This value is static, so every channel shares one cache.
     */
    private static Object cachedValue = null;
    public static Object sentinel = null;

    /**
     * Passes the value through {@link #exchangeValue(Object)} and
     * returns the cached value.
     */
    public Object resolveValue(Object val){
        // The return value of the exchange is dropped; the caller gets the cache, which stays
        // unchanged when val is the sentinel.
        exchangeValue(val);
        return cachedValue;
    }

    /**
     * Returns the cached value if the given value is the sentinel;
     * otherwise caches the value and returns the sentinel, or the
     * value itself when no sentinel is set.
     */
    public Object exchangeValue(Object val){
        Object retval;
        // The test is by reference, so an object equal to the sentinel but not the same one is
        // cached.
        if (val==sentinel){
            retval = cachedValue;
        } else {
            cachedValue = val;
            // With no sentinel set, a null val also matches in the check above, so null returns
            // the cache instead of storing null.
            retval = sentinel==null ? cachedValue : sentinel;
        }
        return retval;
    }

    /**
     * Prints the stack trace of the given exception.
     */
    public void handleError(Exception exception) {
        exception.printStackTrace();
    }

    /**
     * If the channel is not already in the specified active state,
     * sets it to the target state and calls the matching
     * lifecycle method.
     */
    protected void setActive(boolean val) {
        // Repeating the current state does nothing, so onStart and onStop run only on actual
        // transitions.
        if (val != active) {
            // The flag is updated before the callback runs, so the hooks see the new state.
            active = val;
            if (!active && !(this instanceof Alert)) {
                // an alert's default command goes back to the last other channel that was shown
                Globals.previousChannel = this;
            }
            if (active) {
                onStart();
            } else {
                onStop();
            }
        }
    }

}
