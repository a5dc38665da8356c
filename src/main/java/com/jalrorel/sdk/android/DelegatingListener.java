/*
 * Implements Marker and holds the Delegate fixed at construction; it declares no other members.
 */
package com.jalrorel.sdk.android;

class DelegatingListener implements Marker {

    private final Delegate delegate;

    DelegatingListener(final Delegate delegate) {
        this.delegate = delegate;
    }

}
