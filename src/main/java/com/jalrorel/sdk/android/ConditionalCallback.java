package com.jalrorel.sdk.android;

/**
 * Delivers a result to a TimeoutCallback's listener only while it still waits: the timeout is cancelled first, and
 * a result after the timeout (or after an earlier result) is dropped.
 */
final class ConditionalCallback implements Runnable {
    private final TimeoutCallback owner;
    private final int code;
    private final String s1;
    private final String s2;

    ConditionalCallback(TimeoutCallback owner, int code, String s1, String s2) {
        this.owner = owner;
        this.code = code;
        this.s1 = s1;
        this.s2 = s2;
    }

    @Override
    public void run() {
        // A null timeoutTask means the wait is over. Only the first of a result or the timeout
        // reaches the listener, and a result after the timeout is dropped.
        if (owner.timeoutTask != null) {
            TimeoutCallback.cancelTimeout(owner);
            owner.timeoutTask = null;
            owner.listener.onResult(code, s1, s2);
        }
    }
}
