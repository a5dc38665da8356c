package com.jalrorel.sdk.android;

/**
 * A store's handle on the Android Market billing service (BillingService.create).
 */
interface PurchaseService {
    /** Sends a purchase request; the answer is a ResponseCode ordinal, 0 when it went out. */
    int requestPurchase(String sku, String developerPayload);

    /** The store no longer listens. */
    void release();
}
