package com.jalrorel.sdk.android;

import java.util.Hashtable;

/**
 * Reads the settings that the platform gives the application (a MIDlet's descriptor attributes).
 */
final class ConfigLoader {
    private ConfigLoader() {
    }

    /** The platform's value for each key of the text table that the platform also defines. */
    static Object load(Effect platform) {
        Hashtable settings = new Hashtable();
        // Only keys of the text table are asked for. A key the platform has no value for is left
        // out, because a Hashtable refuses null values.
        Object[] keys = LocalizedStrings.getTable().keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] instanceof String) {
                String value = platform.getProperty((String) keys[i]);
                if (value != null) {
                    settings.put(keys[i], value);
                }
            }
        }
        return settings;
    }
}
