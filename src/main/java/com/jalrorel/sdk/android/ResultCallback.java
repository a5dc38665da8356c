package com.jalrorel.sdk.android;

/**
 * Receives the result of an asynchronous job (a dialog's answer, a loaded object).
 */
public interface ResultCallback {
    /**
     * The caller must know the job to cast result to its type.
     */
    void onResult(Object result);
}
