package com.jalrorel.sdk.android;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Android Market in-app billing, version 2 of its protocol, over the Market's billing service (a BundleService
 * reached through its binder). init() binds to the service at start and create() gives a store its PurchaseService;
 * the Market's broadcasts come back through BillingReceiver and ABService to the handlers below. Orders are taken
 * only under a nonce that this service sent, handed to the store's PurchaseListener, then confirmed to the Market.
 */
public final class BillingService implements ServiceConnection, PurchaseService {
    /**
     * Set only once bindService has accepted the binding. It is null before init, after shutdown,
     * and after a failed bind.
     */
    static BillingService instance = null;

    private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
    private static final SecureRandom random = new SecureRandom();

    private volatile BundleService market = null;
    private volatile boolean answered = false;
    private volatile PurchaseListener listener = null;
    /** Request id -> { sku, developer payload } of the purchase requests not yet answered. */
    private final Hashtable requests = new Hashtable();
    private final Vector nonces = new Vector();

    private BillingService() {
    }

    /**
     * Binds only once. If binding is refused or throws, instance stays null, create() returns
     * null, and a later init tries again.
     */
    public static void init() {
        if (instance == null) {
            BillingService service = new BillingService();
            try {
                Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
                intent.setPackage("com.android.vending");
                if (AppCtrl.context.bindService(intent, service, Context.BIND_AUTO_CREATE)) {
                    instance = service;
                }
            } catch (Exception ex) {
            }
        }
    }

    public static void shutdown() {
        BillingService service = instance;
        // Cleared before unbinding, so create() no longer hands out a service that is being
        // unbound.
        instance = null;
        if (service != null) {
            try {
                AppCtrl.context.unbindService(service);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The billing service for a store, or null when the Market is not bound or has no billing. Waits up to 10 s
     * for the binding, so never on the UI thread.
     */
    static PurchaseService create(PurchaseListener l) {
        BillingService service = instance;
        if (service != null) {
            long start = System.currentTimeMillis();
            // This waits at most 10 s, about 500 sleeps of 20 ms. Math.abs makes a clock set back
            // by more than 10 s end the wait as well.
            while (!service.answered && Math.abs(System.currentTimeMillis() - start) < 10000) {
                Assets.sleep(20L);
            }
            // The check is sent even after a timeout. With no binder, request() answers
            // unavailable, so null is returned.
            if (responseCode(service.request("CHECK_BILLING_SUPPORTED", new Bundle())) == 0) {
                service.listener = l;
                return service;
            }
        }
        return null;
    }

    private static int responseCode(Bundle answer) {
        // An answer without a code counts as RESULT_ERROR.
        return answer.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal());
    }

    /** Sends one request to the Market; without an answer the service counts as unavailable. */
    private Bundle request(String method, Bundle extras) {
        // Read once, so a disconnect in the middle cannot swap the service between the check and
        // the call.
        BundleService service = market;
        extras.putString("BILLING_REQUEST", method);
        extras.putInt("API_VERSION", 1);
        extras.putString("PACKAGE_NAME", AppCtrl.context.getPackageName());
        try {
            Bundle answer = service != null ? service.sendRequest(extras) : null;
            if (answer != null) {
                return answer;
            }
        } catch (Exception ex) {
        }
        // A missing binder, a null answer and a thrown call all end here, so every caller gets a
        // code.
        Bundle failed = new Bundle();
        failed.putInt("RESPONSE_CODE", ResponseCode.RESULT_SERVICE_UNAVAILABLE.ordinal());
        return failed;
    }

    @Override
    public int requestPurchase(String sku, String developerPayload) {
        Bundle extras = new Bundle();
        extras.putString("ITEM_ID", sku);
        extras.putString("DEVELOPER_PAYLOAD", developerPayload);
        Bundle answer = request("REQUEST_PURCHASE", extras);
        int code = responseCode(answer);
        if (code == 0) {
            // The request is kept under its id so checkResponseCode can report the sku and payload
            // if the Market refuses it. An answer without an id is stored under -1.
            requests.put(Long.valueOf(answer.getLong("REQUEST_ID", -1L)), new String[] { sku, developerPayload });
            PendingIntent checkout = answer.getParcelable("PURCHASE_INTENT");
            if (checkout != null) {
                try {
                    AppCtrl.context.startIntentSender(checkout.getIntentSender(), new Intent(), 0, 0, 0);
                } catch (Exception ex) {
                    // The request stays in requests, and the error is returned to the store.
                    code = ResponseCode.RESULT_ERROR.ordinal();
                }
            }
        }
        return code;
    }

    @Override
    public void release() {
        listener = null;
    }

    /** The Market's answer to a request: a purchase request that did not go through is reported as failed (3). */
    void checkResponseCode(long requestId, int code) {
        // Removed whatever the code, so each request is reported at most once. Ids of non-purchase
        // requests find nothing here.
        String[] purchase = (String[]) requests.remove(Long.valueOf(requestId));
        PurchaseListener l = listener;
        if (purchase != null && code != 0 && l != null) {
            l.onPurchaseCompleted(3, purchase[0], null, 0L, purchase[1]);
        }
    }

    /** The Market has news about orders: asks for them under a new nonce. */
    void getPurchaseInformation(String notificationId) {
        // A fresh random nonce is used for each notification. purchaseStateChanged accepts data
        // only under a nonce still listed, and removes it, so the same data is not handled twice.
        long nonce = random.nextLong();
        nonces.addElement(Long.valueOf(nonce));
        Bundle extras = new Bundle();
        extras.putLong("NONCE", nonce);
        extras.putStringArray("NOTIFY_IDS", new String[] { notificationId });
        request("GET_PURCHASE_INFORMATION", extras);
    }

    /** The orders asked for: each goes to the store, and those it took are confirmed. */
    void purchaseStateChanged(String signedData) {
        PurchaseListener l = listener;
        try {
            JSONObject data = new JSONObject(signedData);
            // With no listener the nonce is left in the list and the orders are neither reported
            // nor confirmed.
            if (l == null || !nonces.removeElement(Long.valueOf(data.getLong("nonce")))) {
                return;
            }
            JSONArray orders = data.optJSONArray("orders");
            Vector confirmed = new Vector();
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // The listener returns whether it took the order. Only orders it took that carry a
                // notificationId are confirmed.
                if (l.onPurchaseCompleted(order.getInt("purchaseState"), order.getString("productId"),
                        order.optString("orderId", null), order.optLong("purchaseTime"),
                        order.optString("developerPayload", null)) && order.has("notificationId")) {
                    confirmed.addElement(order.getString("notificationId"));
                }
            }
            // Nothing is sent when no order was taken.
            if (confirmed.size() > 0) {
                Bundle extras = new Bundle();
                extras.putStringArray("NOTIFY_IDS", Assets.toStringArray(confirmed));
                request("CONFIRM_NOTIFICATIONS", extras);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder binder) {
        if (binder != null) {
            // Speaks the binder protocol by hand. It writes the interface token, 1 to mark a
            // Bundle present, then the Bundle. It reads back the exception, a presence flag, then
            // the Bundle.
            market = new BundleService() {
                @Override
                public Bundle sendRequest(Bundle request) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                        reply.readException();
                        return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                    } finally {
                        // Both parcels are recycled even when transact or readException throws.
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
        // Set even for a null binder, so create() stops waiting. market then stays null and every
        // request answers unavailable.
        answered = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // answered stays true, so create() does not wait again. Requests answer unavailable until
        // the service connects again.
        market = null;
    }
}
