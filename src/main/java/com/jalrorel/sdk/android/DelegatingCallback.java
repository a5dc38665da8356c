/*
 * Implements SdkCallback and keeps the Delegate passed at construction; declares no methods of its
 * own.
 */
package com.jalrorel.sdk.android;

class DelegatingCallback implements SdkCallback {

    private final Delegate delegate;

    public DelegatingCallback(Delegate delegate) {
        this.delegate = delegate;
    }

}
