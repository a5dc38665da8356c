package com.jalrorel.sdk.android;

public class LongDefaults {
    public static long NO_VALUE = -1;
}
