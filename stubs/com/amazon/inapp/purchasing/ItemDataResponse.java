package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing library's item data answer: only its status, which the SDK's switch
 * tables name.
 */
public final class ItemDataResponse {
    public enum ItemDataRequestStatus {
        SUCCESSFUL, FAILED, SUCCESSFUL_WITH_UNAVAILABLE_SKUS
    }

    private ItemDataResponse() {
    }
}
