package com.jalrorel.sdk.android;

import org.json.JSONObject;

/**
 * CoinDelta service response.
 */
public class CoinDeltaResponse extends Request {
    private double deltaOfCoins;
    private String latestTransactionId;

    public double getDeltaOfCoins() {
        return deltaOfCoins;
    }

    public String getLatestTransactionId() {
        return latestTransactionId;
    }

    @Override
    public void parseResponse() {
        try {
            final JSONObject json = new JSONObject(responseText);

            deltaOfCoins = json.getDouble("delta_of_coins");
            latestTransactionId = json.getString("latest_transaction_id");
            resultCode = ResultCode.NO_ERROR;
        } catch (Exception ex) {
            resultCode = ResultCode.ERROR_INVALID_RESPONSE;
        }
    }

    @Override
    public void dispatch() {
        if (listener != null)
            listener.onResponse(this);
    }

}
