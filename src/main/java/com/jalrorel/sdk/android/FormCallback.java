package com.jalrorel.sdk.android;

public interface FormCallback {
    void onResult(Response response);

    void onClose();

    void onCancel();
}
