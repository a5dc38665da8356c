package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing library's answer to a purchase request (see PurchasingManager).
 */
public final class PurchaseResponse {
    public enum PurchaseRequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
    }

    private final String requestId;
    private final String userId;
    private final PurchaseRequestStatus status;

    public PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status) {
        this.requestId = requestId;
        this.userId = userId;
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }
}
