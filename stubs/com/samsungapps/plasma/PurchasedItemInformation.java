package com.samsungapps.plasma;

/**
 * Stand-in for Samsung Apps' Plasma record of a purchased item, with the one-letter member name that its callers
 * use.
 */
public final class PurchasedItemInformation {
    private final String itemId;

    PurchasedItemInformation(String itemId) {
        this.itemId = itemId;
    }

    /** The item id. */
    public String a() {
        return itemId;
    }
}
