package com.jalrorel.sdk.android;

/**
 * Told by the Android Market billing service of a purchase's outcome: its state (0 purchased, 1 cancelled,
 * 2 refunded, 3 the request failed), the sku, the order id, the purchase time and the developer payload sent with
 * the request.
 */
interface PurchaseListener {
    /**
     * statusCode is the purchase state, 0 to 3 as above; receipt carries the developer payload.
     */
    boolean onPurchaseCompleted(int statusCode, String sku, String transactionId, long purchaseTime, String receipt);
}
