package com.jalrorel.sdk.android;

/**
 * A named entry of ResourceHolder's table, with a flag and two numbers.
 */
final class ValueEntry {
    private final String name;
    final boolean flag;
    final int first;
    final int second;

    ValueEntry(String name, boolean flag, int first, int second) {
        this.name = name;
        this.flag = flag;
        this.first = first;
        this.second = second;
    }

    /** Whether the value is this entry's name. */
    static boolean access$1300(ValueEntry entry, Object value) {
        // Compares by name only; a null value gives false, and a null name throws.
        return entry.name.equals(value);
    }
}
