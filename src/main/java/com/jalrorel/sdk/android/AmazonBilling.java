/*
 * Wraps the in-app purchasing library in a lazily created singleton whose availability depends on
 * a static purchase observer. initialize must run first to create and register the observer, and
 * getInstance returns null until isReady is true. On first creation getInstance hands the listener
 * to the observer. shutdown resets the observer and drops both static references, so a later
 * initialize starts the cycle again. The status mappers turn library enums into small ints: 3
 * means success, and sendRequest reuses that code, with 4 for the not-ready case.
 */
package com.jalrorel.sdk.android;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;

public class AmazonBilling {
    private static PurchaseObserver session = null;
    private static AmazonBilling instance = null;

    private AmazonBilling() {
    }

    /**
     * Maps a purchase status to 0 to 3, for example SUCCESSFUL to 3 and INVALID_SKU to 2; any
     * status not listed gives -1.
     */
    protected static int requestStatusCode(final PurchaseResponse.PurchaseRequestStatus status) {
        int v = -1;
        switch (status) {
            case ALREADY_ENTITLED:
                v = 0;
                break;

            case FAILED:
                v = 1;
                break;

            case INVALID_SKU:
                v = 2;
                break;

            case SUCCESSFUL:
                v = 3;
                break;

            default:
                break;
        }

        return v;
    }

    /**
     * Uses the same codes as requestStatusCode, so FAILED is 1 and SUCCESSFUL is 3 in both; other
     * update statuses give -1.
     */
    protected static int updatesStatusCode(final PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status) {
        int v = -1;
        switch (status) {
            case FAILED:
                v = 1;
                break;

            case SUCCESSFUL:
                v = 3;
                break;

            default:
                break;
        }

        return v;
    }

    /*
     * Returns null while the purchase observer is not ready.
     */
    public static final AmazonBilling getInstance(final PurchaseResultListener listener) {
        if (!isReady()) {
            return null;
        }

        if (instance == null) {
            instance = new AmazonBilling();
            // The listener is handed over only when the singleton is first created; listeners
            // passed to later calls are not registered.
            session.handleEvent(listener);
        }

        return instance;
    }

    public static final void initialize() {
        if (session == null) {
            session = new PurchaseObserver(AppCtrl.context);
            session.register();
        }
    }

    public static final void shutdown() {
        if (session != null) {
            session.reset();
            session = null;
            instance = null;
        }
    }

    public static final boolean isReady() {
        return session != null && session.waitForStatus();
    }

    public int sendRequest(final String skuCode) {
        if (!isReady()) {
            // 4 means no observer is ready, and no purchase request is sent.
            return 4;
        }
        session.requestPurchase(skuCode);
        return 3;
    }   
}
