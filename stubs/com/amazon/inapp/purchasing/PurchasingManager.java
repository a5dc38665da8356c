package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Stand-in for the Amazon in-app purchasing library's request front and the Appstore client behind it (the client
 * cannot be had here). It answers on the main thread through the registered observer, as the client does; purchase
 * answers wait until the app that registered last has been told its user, so an answer that finds the app gone
 * comes at its next start. No user is signed in, so the user id request fails; a signed-in user's purchase fails
 * unless a test's own call (setTestAccount) lets it succeed. Successful purchases become that user's receipts.
 */
public final class PurchasingManager {
    private static BasePurchasingObserver observer = null;
    private static boolean told = false;
    private static String userId = null;
    private static boolean paid = false;
    private static int requestCounter = 0;
    private static final HashMap receipts = new HashMap();
    private static final Vector answers = new Vector();

    private PurchasingManager() {
    }

    /** Test hook: the signed-in user (null for none) and whether that user's purchases go through. */
    public static synchronized void setTestAccount(String user, boolean purchasesSucceed) {
        userId = user;
        paid = purchasesSucceed;
    }

    private static synchronized String nextRequestId() {
        return "" + (++requestCounter);
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Hands the waiting purchase answers to the observer, once it has been told its user. */
    private static void deliver() {
        post(new Runnable() {
            public void run() {
                while (told && !answers.isEmpty()) {
                    PurchaseResponse response = (PurchaseResponse) answers.remove(0);
                    observer.onPurchaseResponse(response);
                }
            }
        });
    }

    public static void registerObserver(final BasePurchasingObserver o) {
        observer = o;
        told = false;
        post(new Runnable() {
            public void run() {
                // Sandbox mode is always reported here; the library reports false when no tester
                // is in use.
                o.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = nextRequestId();
        final BasePurchasingObserver o = observer;
        final String user = userId;
        post(new Runnable() {
            public void run() {
                o.onGetUserIdResponse(new GetUserIdResponse(user == null
                        ? GetUserIdResponse.GetUserIdRequestStatus.FAILED
                        : GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, user));
                told = user != null && o == observer;
            }
        });
        deliver();
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        String requestId = nextRequestId();
        PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
        synchronized (PurchasingManager.class) {
            if (userId != null && paid) {
                Set owned = (Set) receipts.get(userId);
                if (owned == null) {
                    owned = new HashSet();
                    receipts.put(userId, owned);
                }
                owned.add(new Receipt(sku, requestId));
                status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
            }
            answers.addElement(new PurchaseResponse(requestId, userId, status));
        }
        deliver();
        return requestId;
    }

    /**
     * The offset argument is ignored, and the answer's offset is the request counter; the library
     * pages the updates from the given offset.
     */
    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final String requestId = nextRequestId();
        final BasePurchasingObserver o = observer;
        final PurchaseUpdatesResponse response;
        synchronized (PurchasingManager.class) {
            Set owned = (Set) receipts.get(userId);
            // Revoked skus are always empty here, while the library lists those the store has
            // revoked.
            response = new PurchaseUpdatesResponse(userId, userId == null
                    ? PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED
                    : PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                    owned == null ? new HashSet() : new HashSet(owned), new HashSet(),
                    Offset.fromString("" + requestCounter));
        }
        post(new Runnable() {
            public void run() {
                o.onPurchaseUpdatesResponse(response);
            }
        });
        return requestId;
    }
}
