package com.jalrorel.sdk.android;

import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.OfferServer;

import java.util.Map;

/**
 * An advertiser session: unless an earlier one did, it tells the offer server on its own thread that this
 * install was started (with the request's user and the params), and then tells the listener whether that worked.
 */
final class OfferSession {
    private final AdvertiserRequest request;
    private final AdvertiserStateListener listener;
    private Map params = null;
    /**
     * When this is set, start does nothing and the server is not told again.
     */
    private boolean previouslyStarted = false;

    OfferSession(AdvertiserRequest request, AdvertiserStateListener listener) {
        this.request = request;
        this.listener = listener;
    }

    void setParams(Map params) {
        this.params = params;
    }

    void setPreviouslyStarted(boolean started) {
        previouslyStarted = started;
    }

    void start() {
        if (previouslyStarted) {
            return;
        }
        // The server call runs on its own thread, because Android forbids network access on the
        // main thread.
        new Thread(new Runnable() {
            public void run() {
                boolean reported = false;
                try {
                    // Any exception counts as not started, and the listener is still told.
                    reported = OfferServer.reportInstall(request.context.getPackageName(), request.userId, params);
                } catch (Exception ex) {
                }
                final boolean started = reported;
                // The listener is called on the main thread, not on the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.saveAdvertiserState(started);
                    }
                });
            }
        }).start();
    }
}
