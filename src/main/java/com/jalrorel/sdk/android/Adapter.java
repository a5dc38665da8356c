package com.jalrorel.sdk.android;

/**
 * Hands a text field's value, a name and a data block to a ChecksumHasher in the array form it takes.
 */
final class Adapter {
    private final Form field;
    private final ChecksumHasher hasher;
    private final byte[] data;
    private final String name;

    Adapter(Form field, ChecksumHasher hasher, byte[] data, String name) {
        this.field = field;
        this.hasher = hasher;
        this.data = data;
        this.name = name;
    }

    String compute() {
        // The hasher gets text, name and data in that order. Its result is cast, so it must return
        // a String.
        return (String) hasher.computeChecksumString(new Object[] { field.getText(), name, data });
    }
}
