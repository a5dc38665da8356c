package com.jalrorel.sdk.android;

import java.io.IOException;

/**
 * A mutable int.
 */
public final class IntValue {
    private int value;

    public IntValue(int value) {
        this.value = value;
    }

    public static IntValue of(int value) {
        return new IntValue(value);
    }

    /**
     * Makes a new, separate holder; setting either one afterwards does not change the other.
     */
    public static IntValue copyOf(IntValue other) {
        return new IntValue(other.value);
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    public void copyFrom(IntValue other) {
        this.value = other.value;
    }

    /**
     * Reads back what writeTo writes, which is one int.
     */
    public void readFrom(DataReader in) throws IOException {
        this.value = in.readInt();
    }

    public void writeTo(DataWriter out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
