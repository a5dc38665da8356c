package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * What the game asks of the phone besides the screen: opening an address, and whether a network is up.
 */
public final class PlatformServices {

    /**
     * Only static helpers; no instance is ever made.
     */
    private PlatformServices() {
    }

    /**
     * Opens the address through Android (browser, store, mail). Returns whether the game has to end
     * before the address can open, as J2ME's platformRequest does: never here, the game runs on behind.
     */
    public static boolean openUrl(String url) {
        // With no address there is nothing to open, and the game still need not end.
        if (url == null || url.length() == 0) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because the context may not be an activity; starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Assets.getContext().startActivity(intent);
        } catch (Exception e) {
            SdkLog.error("cannot open " + url, e);
        }
        return false;
    }

    /**
     * True only when a context, the connectivity service and an active, connected network all
     * exist; any missing one gives false.
     */
    public static boolean isOnline() {
        Context ctx = Assets.getContext();
        ConnectivityManager cm = ctx == null ? null : (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
