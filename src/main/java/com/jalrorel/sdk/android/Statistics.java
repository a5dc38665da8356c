package com.jalrorel.sdk.android;

/**
 * The results of the start-up checks, one value per check: a negative value is a check passed, and none has passed before it runs.
 */
final class Statistics {
    private static final Statistics instance = new Statistics();
    private final IntValue[] values = new IntValue[6];

    private Statistics() {
        for (int i = 0; i < values.length; i++) {
            // Each starts at 0, which is not negative, so no check counts as passed until it sets
            // a value.
            values[i] = new IntValue(0);
        }
    }

    static Statistics getInstance() {
        return instance;
    }

    IntValue[] getValues() {
        return values;
    }
}
