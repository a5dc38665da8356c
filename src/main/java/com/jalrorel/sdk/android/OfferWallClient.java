package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.OfferServer;

/**
 * The offer wall's client: opens the wall for a user, and asks the offer server for the coins that the user
 * earned after the last transaction that this device took.
 */
final class OfferWallClient {
    private final Context context;
    private final String userId;
    private final PurchaseCompletionListener listener;

    private OfferWallClient(Context context, String userId, PurchaseCompletionListener listener) {
        this.context = context;
        this.userId = userId;
        this.listener = listener;
    }

    static Intent openOfferWall(Context context, String userId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(OfferServer.getOfferWallUrl(userId)));
    }

    private static SharedPreferences state(Context context) {
        // One private preferences file: the key is the user id and the value is the last
        // transaction taken for that user.
        return context.getSharedPreferences("SponsorPayPublisherState", Context.MODE_PRIVATE);
    }

    /**
     * Asks on its own thread for the coins earned after lastTransactionId (null: the last one taken here); the
     * answer comes to the listener on the UI thread. appId null is this application.
     */
    static void requestCoins(final Context context, final String userId, PurchaseCompletionListener listener,
            final String lastTransactionId, final String securityToken, final String appId) {
        final CoinDeltaResponse response = new CoinDeltaResponse();
        response.listener = new OfferWallClient(context, userId, listener);
        new Thread(new Runnable() {
            public void run() {
                // An explicit id wins. Otherwise the stored id is used, which is null on this
                // user's first request.
                String since = lastTransactionId != null ? lastTransactionId
                        : state(context).getString(userId, null);
                try {
                    // If this throws, responseText stays unset, but parseResponse and dispatch
                    // still run.
                    response.responseText = OfferServer.getNewCoins(appId != null ? appId : context.getPackageName(),
                            userId, since, securityToken);
                } catch (Exception ex) {
                }
                response.parseResponse();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        response.dispatch();
                    }
                });
            }
        }).start();
    }

    /** The answer: a read one is taken (its last transaction is kept first, so coins come once). */
    void onResponse(Request response) {
        if (response.resultCode == ResultCode.NO_ERROR) {
            CoinDeltaResponse coins = (CoinDeltaResponse) response;
            // commit writes before the listener runs, so a throw in the listener does not make the
            // same coins come again.
            state(context).edit().putString(userId, coins.getLatestTransactionId()).commit();
            listener.onAmountReceived(coins);
        } else {
            // Nothing is stored on failure, so the next request asks again from the same
            // transaction.
            listener.onFailure(response);
        }
    }
}
