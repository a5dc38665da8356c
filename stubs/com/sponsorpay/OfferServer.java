package com.sponsorpay;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Stand-in for the SponsorPay offer server (its offer wall, its virtual currency server and its advertiser
 * callback cannot be had here). It keeps each user's coin transactions; no offer can be completed here, so a user
 * earns coins only through a test's own call (earn). A currency request answers the coins earned after a given
 * transaction, and the last transaction's id.
 */
public final class OfferServer {
    private static final HashMap transactions = new HashMap();
    private static final HashSet installs = new HashSet();

    private OfferServer() {
    }

    /** Test hook: the user completed an offer worth that many coins. */
    public static synchronized void earn(String userId, int coins) {
        ArrayList list = (ArrayList) transactions.get(userId);
        if (list == null) {
            list = new ArrayList();
            transactions.put(userId, list);
        }
        list.add(Integer.valueOf(coins));
    }

    /** The wall of offers for a user: here a page that has none. */
    public static String getOfferWallUrl(String userId) {
        return "data:text/html,<p>No offers</p>";
    }

    /** The coins earned after transaction sinceId (null: all of them), for a request signed with a token. */
    public static synchronized String getNewCoins(String appId, String userId, String sinceId, String securityToken)
            throws IOException {
        if (appId == null || securityToken == null || securityToken.length() == 0) {
            throw new IOException("unsigned request");
        }
        ArrayList list = (ArrayList) transactions.get(userId);
        int count = list == null ? 0 : list.size();
        int since = 0;
        try {
            since = Math.max(0, Math.min(count, Integer.parseInt(sinceId)));
        } catch (Exception ex) {
        }
        int coins = 0;
        for (int i = since; i < count; i++) {
            coins += ((Integer) list.get(i)).intValue();
        }
        try {
            return new JSONObject().put("delta_of_coins", coins).put("latest_transaction_id", "" + count).toString();
        } catch (Exception ex) {
            throw new IOException("" + ex);
        }
    }

    /** Takes an app's report that it was installed and started; true once it is recorded. */
    public static synchronized boolean reportInstall(String appId, String userId, Map params) {
        installs.add(appId + "/" + userId);
        return true;
    }
}
