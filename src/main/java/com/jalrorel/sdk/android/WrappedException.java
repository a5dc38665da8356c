/*
 * Checked exception that carries a message along with the Host it belongs to.
 */
package com.jalrorel.sdk.android;

class WrappedException extends Exception
{
    final Host owner;
    
    public WrappedException(final Host owner, final String message) {
        super(message);
        this.owner = owner;
    }
}
