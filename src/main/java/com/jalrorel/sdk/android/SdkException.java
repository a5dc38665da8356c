package com.jalrorel.sdk.android;

public class SdkException extends SdkException3 {

    /**
     * <div>Create exception.</div>
     */
    public SdkException() {
    }

    /**
     * <div>Create exception.</div>
     * @param message Exception message
     */
    public SdkException(String message) {
        super(message);
    }
}
