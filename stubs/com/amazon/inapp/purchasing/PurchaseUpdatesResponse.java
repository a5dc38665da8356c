package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in for the Amazon in-app purchasing library's answer to a purchase updates request: the user's receipts
 * and revoked skus (see PurchasingManager).
 */
public final class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus {
        SUCCESSFUL, FAILED
    }

    private final String userId;
    private final PurchaseUpdatesRequestStatus status;
    private final Set receipts;
    private final Set revokedSkus;
    private final Offset offset;

    public PurchaseUpdatesResponse(String userId, PurchaseUpdatesRequestStatus status,
            Set receipts, Set revokedSkus, Offset offset) {
        this.userId = userId;
        this.status = status;
        this.receipts = receipts;
        this.revokedSkus = revokedSkus;
        this.offset = offset;
    }

    public String getUserId() {
        return userId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public Set getReceipts() {
        return receipts;
    }

    public Set getRevokedSkus() {
        return revokedSkus;
    }

    public Offset getOffset() {
        return offset;
    }
}
