package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for the Amazon in-app purchasing library's observer base (the Amazon Appstore client cannot be had
 * here): the callbacks that PurchasingManager's stand-in calls; each does nothing until a subclass overrides it.
 */
public abstract class BasePurchasingObserver {
    public BasePurchasingObserver(Context context) {
    }

    public void onSdkAvailable(boolean sandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
