package com.jalrorel.sdk.android;

import android.content.Context;

/**
 * What an advertiser session reports about this install: the context it runs in and the user id,
 * when the caller gave one.
 */
public class AdvertiserRequest {
    final Context context;
    /**
     * Null until setUserId is called.
     */
    String userId;

    public AdvertiserRequest(Context context) {
        this.context = context;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
