/*
 * Eagerly built singleton exposing one Property named "constants"; the private constructor leaves
 * getInstance() as the only way to reach it.
 */
package com.jalrorel.sdk.android;

public class Constants extends PropertyOwner {

    // Singleton
    private static final Constants instance = new Constants();
    public final Property constants = new Property(this, "constants", new PropertyFormat());

    private Constants () {
    }

    public static Constants getInstance() {
        return instance;
    }
}
