package com.jalrorel.sdk.android;

/**
 * The timeout of a TimeoutCallback: it ends the wait, so that a later result is dropped, and reports the timeout.
 */
final class TimeoutTask implements Runnable {
    private final TimeoutCallback owner;

    TimeoutTask(TimeoutCallback owner, TimeoutHost host) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Cleared before reporting, which marks the wait over so a later result is dropped.
        owner.timeoutTask = null;
        owner.listener.onTimeout();
    }
}
