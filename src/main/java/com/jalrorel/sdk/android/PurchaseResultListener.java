package com.jalrorel.sdk.android;

/**
 * Told of an Amazon purchase result kept in the observer's queue: the sku, the request status and the purchase
 * status (AmazonBilling.requestStatusCode).
 */
interface PurchaseResultListener {
    /**
     * requestStatus 0 answers a purchase request; 1 comes from a purchase update.
     */
    void onReceipt(String productId, int requestStatus, int responseCode);
}
