/*
 * Sends purchase requests to an Amazon billing client and reports its receipts. purchase sets a ":
 * 999" error text in advance and clears it only when sendRequest returns 3, then sleeps 400 ms.
 * onReceipt reports only receipts whose request status is 0. The client is a static field obtained
 * in init, and without it the store disables itself.
 */
package com.jalrorel.sdk.android;

final class AmazonBillingStore extends Loader2 implements PurchaseResultListener {
    private static AmazonBilling amazonStore = null;

    @Override
    public final void onReceipt(String productId, int requestStatus, int responseCode) {
        try {
            int purchIdx = getProductIndex(productId);
            System.out.println("AA-" + productId + "-" + requestStatus + "-" + responseCode + "-" + purchIdx);
            // A receipt with any other request status is printed but not reported.
            if (requestStatus == 0) {
                int code = 3;
                // Response 3 is reported as success (code 0, error -1). Any other response, e.g.
                // 2, is reported as code 3 with error 2.
                if (responseCode == 3) {
                    responseCode = -1;
                    code = 0;
                }
                Reporter.reportWithCode(code, purchIdx,
                        -1, 4, responseCode);
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final synchronized boolean purchase(int purchIdx, Account owner) {
        // The text stays set unless the request is accepted, so an unknown product also leaves the
        // ": 999" error.
        setError(LocalizedStrings.getString(LocalizedStrings.purchaseErrorText) + ": 999");
        boolean found = false;
        if (hasProduct(purchIdx)) {
            String storeItemId = getProductId(purchIdx);
            if (amazonStore.sendRequest(storeItemId) == 3) {
                setError(null);
                found = true;
                Assets.sleep(400L);
            }
        }

        return found;
    }

    @Override
    public final void init() {
        if (loadProducts("AMAZONPRDCTS")) {
            amazonStore = AmazonBilling.getInstance(this);
        }
        if (amazonStore == null) {
            disable();
        }
    }

    @Override
    public final void dispose() {
        AmazonBilling.shutdown();
    }

    @Override
    public final String getStoreName() {
        return LocalizedStrings.getString(LocalizedStrings.amazonStoreName);
    }
}
