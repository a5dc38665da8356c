package com.jalrorel.sdk.android;

/**
 * The outcome of an offer server request.
 */
enum ResultCode {
    /**
     * NO_ERROR when the answer was read, ERROR_INVALID_RESPONSE when it could not be.
     */
    NO_ERROR, ERROR_INVALID_RESPONSE
}
