package com.amazon.inapp.purchasing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Amazon in-app purchasing library's receiver of the Appstore client's NOTIFY broadcasts. With no
 * client here nothing sends them (PurchasingManager's stand-in answers the observer directly), so it ignores them.
 */
public final class ResponseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
