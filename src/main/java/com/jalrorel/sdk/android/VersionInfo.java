/*
 * Holds a version constant computed once at class load by formatting three integer components.
 */
package com.jalrorel.sdk.android;

public class VersionInfo
{
    public static final String VERSION;
    
    static {
        VERSION = String.format("", new Object[] { 1, 7, 0 });
    }
}
