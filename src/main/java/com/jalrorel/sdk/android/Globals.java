package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

/**
 * The SDK's static holder: the game class and object, the loader views, the saved state and the start-up choices.
 */
public final class Globals {
    /** The game object (an Effect) or, when the game drives the activity itself, an EmptyContext. */
    public static Effect contextHolder = null;
    public static LoaderView primaryLoader = null;
    static Object secondaryLoader = null;
    static Object state = null;
    /** The state bytes saved in the activity's bundle, handed to the game once it exists. */
    static byte[] cachedBytes = null;
    static Class appClass = null;
    /** True when the engine runs the game (an Effect), false when the game drives the activity (an ActivityDelegate). */
    static boolean ready = false;
    static ActivityDelegate configCache = null;
    /** The resource prefix for the screen's resolution. */
    static String assetPrefix = null;
    /** The requested screen orientation. */
    static int pendingId = 0;
    /** The answer of the last confirmation dialog, and whether it is still open (Assets.confirm waits on it). */
    static volatile boolean dialogConfirmed = false;
    static volatile boolean dialogOpen = false;

    private static final String NULL_MARKER = "\u0000";

    private Globals() {
    }

    /** The device's id, as DeviceInfo reads it. */
    static String getDeviceId2() {
        return new DeviceInfo(AppCtrl.context).getDeviceId();
    }

    public static boolean hasPermission(String permission) {
        Context ctx = Assets.getContext();
        return ctx != null && permission != null && permission.length() > 0
                && ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The start through the licence manager ("DMVER2" in the start-up settings). That manager is an outside
     * service that this build does not have, so it refuses: the game is not started and the activity ends.
     */
    static void startWithDm() {
        Log.e("Globals", "licence manager not available");
        if (AppCtrl.context != null) {
            AppCtrl.context.finish();
        }
    }

    /** Opens a packaged asset ("/x" names x) for a player; null when it is missing. */
    public static AssetFileDescriptor openAssetFd(String name) {
        Context ctx = Assets.getContext();
        try {
            return ctx.getAssets().openFd(name.startsWith("/") ? name.substring(1) : name);
        } catch (Exception ex) {
            return null;
        }
    }

    /** A string for writeUTF, which cannot write null. */
    static String toMarker(String value) {
        return value == null ? NULL_MARKER : value;
    }

    static String nullIfMarker(String value) {
        return NULL_MARKER.equals(value) ? null : value;
    }

    // ---- forms ----

    /** The screen that an alert's default command goes back to: the last other channel put to rest. */
    static AbstractChannel previousChannel = null;
}
