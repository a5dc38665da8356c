package com.jalrorel.sdk.android;

/**
 * Hands a store's result to a profile: the one whose id travelled with the purchase, else the active one.
 *
 * status: 0 delivered, 3 failed, 4 a credit of the amount given in place of the product; storeType: 1 premium SMS,
 * 2 Android Market, 3 Samsung Apps, 4 Amazon, 100 the offer wall; detail: the store's own error code, -1 on success.
 */
final class Reporter {
    private Reporter() {
    }

    static void report(int status, int product, int accountId, int storeType) {
        reportWithCode(status, product, accountId, storeType, -1);
    }

    static void reportWithCode(int status, int product, int accountId, int storeType, int detail) {
        // A negative id names no slot, and an id with no slot also falls back to the active
        // profile.
        Account account = accountId >= 0 ? SlotManager.getSlot(accountId) : null;
        if (account == null) {
            account = SlotManager.getActive();
        }
        // With no active profile either, the result is dropped without saving.
        if (account != null) {
            // A credit goes to onCredit; every other status, success or failure, goes to
            // onPurchaseResult.
            if (status == 4) {
                account.onCredit(product, status, detail);
            } else {
                account.onPurchaseResult(product, status, detail);
            }
            // Saved after each result.
            account.save();
        }
    }
}
