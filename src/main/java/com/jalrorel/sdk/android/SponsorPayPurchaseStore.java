/*
 * Offers one pseudo product, index -2, which opens an offer wall and then asks for the coins
 * earned. purchase starts a SponsorPayResultTask thread. That task opens the wall, passes its
 * result to AppCtrl.getActivityResult and posts run to the UI thread, where run requests the coin
 * delta with the access token. init activates the store only when a non-empty token is configured.
 */
package com.jalrorel.sdk.android;

final class SponsorPayPurchaseStore extends Loader2 implements PurchaseCompletionListener, Runnable {
    String userId = null;
    private String accessToken = null;

    //PurchaseCompletionListener implementation

    @Override
    public final void onFailure(Request request) {

        int errorCode;
        try {
            // The error code is the ordinal of the error type, or 499 when that lookup throws,
            // e.g. on a null type.
            errorCode = request.getErrorType().ordinal();
        } catch (Exception ex) {
            errorCode = 499;
        }

        Reporter.reportWithCode(3, 0, -1,
                100, errorCode);
    }

    @Override
    public final void onAmountReceived(CoinDeltaResponse response) {
        try {
            int coinsDelta = (int) response.getDeltaOfCoins();
            // Only a positive delta is reported, as code 4 with the coin count.
            if (coinsDelta > 0) {
                Reporter.report(4,
                        Math.max(coinsDelta, 0),
                        -1, 100);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final boolean purchase(int purchIdx, Account owner) {
        boolean result = false;

        // Any index other than -2, or an inactive store, returns false without starting a thread.
        if (isActive() && purchIdx == -2) {
            new Thread(new SponsorPayResultTask(this)).start();
            Thread.yield();
            result = true;
        }

        return result;
    }

    @Override
    public final boolean hasProduct(int purchIdx) {
        return purchIdx == -2;
    }

    @Override
    public final void init() {
        accessToken = LocalizedStrings.getString("SPPAYESTOK");
        if (accessToken != null && accessToken.length() > 0) {
            setActive(true);
            userId = Globals.getDeviceId2();
        }

    }

    @Override
    public final synchronized void run() {
        if (isActive()) {
            try {
                OfferWallClient.requestCoins(AppCtrl.context, "" + userId, this, null, accessToken, null);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final String getStoreName() {
        return LocalizedStrings.getString(LocalizedStrings.sponsorPayStoreName);
    }
}
