package com.jalrorel.sdk.android;

/**
 * The Android Market billing service's response codes, by ordinal.
 */
enum ResponseCode {
    /**
     * Order matters: each ordinal is the service's code, RESULT_OK 0 through RESULT_ERROR 6.
     */
    RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR, RESULT_ERROR
}
