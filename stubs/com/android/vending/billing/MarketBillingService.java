package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for the Android Market (Google Play) in-app billing service, version 2 (the Market app cannot be had
 * here): the binder that an app binds to with com.android.vending.billing.MarketBillingService.BIND. It answers the
 * app's Bundle requests over the service's binder protocol and sends its broadcasts back to the app. A purchase is
 * answered as cancelled, unless a test's own call (setPaid) lets it go through: then a purchased order is notified,
 * handed out on request and kept until the app confirms it.
 */
public final class MarketBillingService extends Binder {
    private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
    private static boolean paid = false;

    private final Context context;
    private final HashMap orders = new HashMap();
    private long lastId = 0;

    public MarketBillingService(Context context) {
        this.context = context;
    }

    /** Test hook: whether purchases go through. */
    public static void setPaid(boolean purchasesSucceed) {
        paid = purchasesSucceed;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
        Bundle answer;
        try {
            answer = answer(request);
        } catch (Exception ex) {
            answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 6);
        }
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    private synchronized Bundle answer(Bundle request) throws Exception {
        String method = request.getString("BILLING_REQUEST");
        String app = request.getString("PACKAGE_NAME");
        Bundle answer = new Bundle();
        int code = 0;
        long requestId = ++lastId;
        // Only API version 1 is accepted here, and version 2 is refused with 5, while the Market
        // service also takes 2.
        if (request.getInt("API_VERSION") != 1 || app == null) {
            code = 5;
        } else if ("REQUEST_PURCHASE".equals(method)) {
            // Unlike the Market, no PURCHASE_INTENT is put in the answer for the app to start
            // checkout; the broadcasts follow at once.
            answer.putLong("REQUEST_ID", requestId);
            if (paid) {
                String notificationId = "n" + requestId;
                JSONObject order = new JSONObject();
                order.put("notificationId", notificationId);
                order.put("orderId", "o" + requestId);
                order.put("packageName", app);
                order.put("productId", request.getString("ITEM_ID"));
                order.put("purchaseTime", System.currentTimeMillis());
                order.put("purchaseState", 0);
                order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
                orders.put(notificationId, order);
                send(app, "com.android.vending.billing.RESPONSE_CODE", requestId, 0, null, null);
                send(app, "com.android.vending.billing.IN_APP_NOTIFY", 0, 0, "notification_id", notificationId);
            } else {
                send(app, "com.android.vending.billing.RESPONSE_CODE", requestId, 1, null, null);
            }
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            answer.putLong("REQUEST_ID", requestId);
            JSONArray list = new JSONArray();
            String[] ids = request.getStringArray("NOTIFY_IDS");
            for (int i = 0; ids != null && i < ids.length; i++) {
                if (orders.containsKey(ids[i])) {
                    list.put(orders.get(ids[i]));
                }
            }
            JSONObject signedData = new JSONObject();
            signedData.put("nonce", request.getLong("NONCE"));
            signedData.put("orders", list);
            // Sent without the inapp_signature extra that the Market adds, so the data is
            // unsigned.
            send(app, "com.android.vending.billing.PURCHASE_STATE_CHANGED", 0, 0, "inapp_signed_data",
                    signedData.toString());
            send(app, "com.android.vending.billing.RESPONSE_CODE", requestId, 0, null, null);
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            answer.putLong("REQUEST_ID", requestId);
            String[] ids = request.getStringArray("NOTIFY_IDS");
            for (int i = 0; ids != null && i < ids.length; i++) {
                orders.remove(ids[i]);
            }
            send(app, "com.android.vending.billing.RESPONSE_CODE", requestId, 0, null, null);
        } else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
            code = 5;
        }
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }

    private void send(String app, String action, long requestId, int code, String key, String value) {
        Intent intent = new Intent(action);
        intent.setPackage(app);
        if (key != null) {
            intent.putExtra(key, value);
        } else {
            intent.putExtra("request_id", requestId);
            intent.putExtra("response_code", code);
        }
        context.sendBroadcast(intent);
    }
}
