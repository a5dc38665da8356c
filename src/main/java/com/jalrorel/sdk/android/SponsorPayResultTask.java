package com.jalrorel.sdk.android;

/**
 * Runs off the UI thread: it opens the offer wall and hands the result to
 * AppCtrl.getActivityResult. It then posts the store's run to the UI thread to fetch the coins,
 * and any exception is swallowed.
 */
final class SponsorPayResultTask implements Runnable {
    private SponsorPayPurchaseStore owner;

    SponsorPayResultTask(SponsorPayPurchaseStore owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            AppCtrl.getActivityResult(OfferWallClient.openOfferWall(AppCtrl.context, "" + owner.userId));
            AppCtrl.context.runOnUiThread(owner);
            Thread.yield();
        } catch (Exception ex) {
        }
    }
}
