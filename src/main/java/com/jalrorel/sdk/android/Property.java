package com.jalrorel.sdk.android;

/**
 * A named property of an owner, with the format of its value.
 */
public final class Property {
    /**
     * All three are fixed at construction, and none is checked for null.
     */
    public final PropertyOwner owner;
    public final String name;
    public final PropertyFormat format;

    public Property(PropertyOwner owner, String name, PropertyFormat format) {
        this.owner = owner;
        this.name = name;
        this.format = format;
    }
}
