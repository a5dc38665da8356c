package com.jalrorel.sdk.android;

/**
 * Keeps the last result passed to onResult; received separates a delivered null from no result
 * yet.
 */
class CallbackResultHolder implements ResultCallback {
    private boolean received = false;
    private Object value = null;

    @Override
    public void onResult(Object result) {
        this.value = result;
        received = true;
    }

    public final boolean isReceived() {
        return received;
    }

    public final Object getValue() {
        return value;
    }
}
