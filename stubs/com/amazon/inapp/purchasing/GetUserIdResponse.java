package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing library's answer to a user id request (see PurchasingManager).
 */
public final class GetUserIdResponse {
    public enum GetUserIdRequestStatus {
        SUCCESSFUL, FAILED
    }

    private final GetUserIdRequestStatus status;
    private final String userId;

    public GetUserIdResponse(GetUserIdRequestStatus status, String userId) {
        this.status = status;
        this.userId = userId;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}
