package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Samsung Apps' Plasma billing client (the Samsung Apps store cannot be had here), with the one-letter
 * member names that its callers use. A purchase request is accepted and answered later on the main thread through
 * the listener: failed, unless a test's own call (setPaid) lets purchases succeed.
 */
public final class Plasma {
    /** Purchase result status: done. */
    public static final int STATUS_SUCCEEDED = 0;
    /** Purchase result status: not paid. */
    public static final int STATUS_FAILED = 1;

    private static boolean paid = false;

    private PlasmaListener listener;

    /** A client for the item group of that id, working for that activity. */
    public Plasma(String itemGroupId, Activity activity) {
    }

    /** Test hook: whether purchases go through. */
    public static void setPaid(boolean purchasesSucceed) {
        paid = purchasesSucceed;
    }

    /** Sets the listener of the results. */
    public void a(PlasmaListener l) {
        listener = l;
    }

    /** Sets the client's mode (0: the store's normal mode; the stand-in has only that one). */
    public void a(int m) {
    }

    /** Requests the purchase of an item; true when the request is accepted. */
    public boolean a(final int requestId, final String itemId) {
        final PlasmaListener l = listener;
        if (l == null || itemId == null) {
            return false;
        }
        final int status = paid ? STATUS_SUCCEEDED : STATUS_FAILED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                l.a(requestId, status, new PurchasedItemInformation(itemId));
            }
        });
        return true;
    }
}
