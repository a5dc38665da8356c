/*
 * Connects a product list loaded under the "AMPRDCTS" key to a billing service. init loads the
 * products and creates the service, or disables the store if there is no service; purchase sends a
 * request tagged with the owner's id and turns the returned code into success or an error text.
 * onPurchaseCompleted turns each completion callback into a report. The service is held in a
 * static field shared by every instance, and dispose releases it.
 */
package com.jalrorel.sdk.android;

final class AmPurchaseStore extends Loader2 implements PurchaseListener {
    private static PurchaseService storeService = null;

    @Override
    public final boolean purchase(int purchIdx, Account owner) {
        setError(null);
        boolean result = false;
        if (hasProduct(purchIdx)) {
            int errorCode = storeService.requestPurchase(getProductId(purchIdx), "" + owner.getId());

            // Codes 0 and 7 count as a started purchase. Code 1 fails with no error text, and any
            // other code, e.g. 5, fails with an error text ending in ": 5".
            switch (errorCode) {
                case 0:
                case 7:
                    result = true;
                    break;
                case 1:
                    break;
                default:
                    setError(LocalizedStrings.getString(LocalizedStrings.purchaseErrorText) + ": " + errorCode);
                    break;
            }
        }

        return result;
    }

    @Override
    public final void init() {
        if (loadProducts("AMPRDCTS")) {
            storeService = BillingService.create(this);
        }
        if (storeService == null) {
            disable();
        }
    }

    //PurchaseListener implementation

    @Override
    public final boolean onPurchaseCompleted(int statusCode, String sku, String transactionId, long price, String receipt) {
        int purchIdx = getProductIndex(sku), errorCode;
        // A success for a SKU missing from the loaded list is reported as status 3.
        if (purchIdx < 0 && statusCode == 0) {
            statusCode = 3;
        }

        // Reporter gets -1 as the error code on success; otherwise it gets the status itself.
        errorCode = (statusCode == 0) ? -1 : statusCode;
        Reporter.reportWithCode(statusCode, purchIdx, Assets.parseInt(receipt, -1),
                2, errorCode);
        return true;
    }

    @Override
    public final void dispose() {
        if (storeService != null) {
            storeService.release();
        }
    }

    @Override
    public final String getStoreName() {
        return LocalizedStrings.getString(LocalizedStrings.amStoreName);
    }
}
