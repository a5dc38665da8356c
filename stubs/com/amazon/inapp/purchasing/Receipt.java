package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing library's receipt of one purchase (see PurchasingManager).
 */
public final class Receipt {
    private final String sku;
    private final String purchaseToken;

    public Receipt(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getItemType() {
        // The type is always ENTITLED here; the library gives each item's own type.
        return "ENTITLED";
    }
}
