package com.jalrorel.sdk.android;

/**
 * Runs a Plasma purchase call on the UI thread while the calling thread polls for the outcome.
 * resultCode 0 means pending, 1 means the library returned true, and 2 means false.
 */
final class UiThreadCall implements Runnable {
    private int resultCode = 0;
    private String pendingValue = null;

    UiThreadCall(PlasmaBillingStore store) {
    }

    @Override
    public final void run() {
        resultCode = PlasmaBillingStore.plasma.a(
                (PlasmaBillingStore.requestCounter++), pendingValue) ? 1 : 2;
    }

    public final boolean execute(String param) {
        // A null product id returns false without posting anything.
        if (param != null) {
            pendingValue = param;
            resultCode = 0;
            AppCtrl.context.runOnUiThread(this);
            // Wait until the UI thread has stored a result
            while (resultCode == 0) {
                Assets.sleep(10L);
            }
            return resultCode == 1;
        }

        return false;
    }
}
