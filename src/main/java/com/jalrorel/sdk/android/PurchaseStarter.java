package com.jalrorel.sdk.android;

/**
 * Starts the purchase of a product for a profile; the result comes back later to the profile.
 */
public interface PurchaseStarter {
    /** True when the request went out. */
    boolean startPurchase(int product);
}
