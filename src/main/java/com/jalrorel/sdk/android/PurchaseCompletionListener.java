package com.jalrorel.sdk.android;

/**
 * Told of the offer server's answer to a coin request (OfferWallClient.requestCoins).
 */
interface PurchaseCompletionListener {
    void onAmountReceived(CoinDeltaResponse response);

    /**
     * Gets the request itself; its getErrorType gives the outcome.
     */
    void onFailure(Request request);
}
