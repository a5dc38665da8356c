package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the install-referrer receiver of the old Google Analytics library: it keeps the
 * referrer that the store's broadcast carries.
 */
public class AnalyticsReceiver extends BroadcastReceiver {
    public static String referrer = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
    }
}
