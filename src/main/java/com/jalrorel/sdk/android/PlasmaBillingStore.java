/*
 * Buys items through the Samsung Apps Plasma library. init reads the app id and the product list,
 * creates the static Plasma client, registers this class as listener and calls a(0); an exception
 * or a missing client disables the store. purchase runs the library's purchase call on the UI
 * thread through UiThreadCall and waits for its outcome. The single-item callback maps the status
 * to a report code, and both list callbacks do nothing.
 */
package com.jalrorel.sdk.android;

import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;

final class PlasmaBillingStore extends Loader2 implements PlasmaListener {
    static Plasma plasma = null;
    /**
     * Increased by each purchase call in UiThreadCall, so each request gets the next id.
     */
    static int requestCounter = 0;

    /*
     * PlasmaListener implementation
     */

    @Override
    public final void a(int requestId, int statusCode, ArrayList items) {
    }

    @Override
    public final void b(int requestId, int statusCode, ArrayList items) {
    }

    @Override
    public final void a(int requestId, int statusCode, PurchasedItemInformation information) {
        int reportCode;
        int purchIdx = findItemIndex(information);

        // Status 100 maps to 1 and is not reported. Status 0 maps to 0 for a known item and to 3
        // otherwise, and any other status maps to 3. For example, status 0 for an unknown item
        // reports code 3 with error 0.
        switch (statusCode) {
            case 100:
                reportCode = 1;
                break;
            case 0:
                reportCode = (purchIdx >= 0) ? 0 : 3;
                break;
            default:
                reportCode = 3;
                break;
        }

        // Status 100 is not reported
        if (reportCode != 1) {
            Reporter.reportWithCode(reportCode, purchIdx, -1, 3,
                    reportCode == 0 ? -1 : statusCode);
        }
    }

    @Override
    public final synchronized boolean purchase(int purchId, Account owner) {
        // The text stays set only for an unknown product; for a known one it is cleared even if
        // the launch returns false.
        setError(LocalizedStrings.getString(LocalizedStrings.purchaseErrorText) + ": 999");
        boolean launch = false;
        if (hasProduct(purchId)) {
            launch = new UiThreadCall(this).execute(getProductId(purchId));
            setError(null);
        }
        return launch;
    }

    @Override
    public final void init() {
        try {
            String appId = LocalizedStrings.getString("SAMSAPPSID");
            if (appId != null && loadProducts("SAPRDCTS")) {
                plasma = new Plasma(appId, AppCtrl.context);
                if (plasma != null) {
                    plasma.a(this);
                    plasma.a(0);
                }
            }
        } catch (Exception ex) {
            disable();
        }
        if (plasma == null) {
            disable();
        }
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final String getStoreName() {
        return LocalizedStrings.getString(LocalizedStrings.plasmaStoreName);
    }

    /*
     * Plasma specific implementation
     */

    private final int findItemIndex(PurchasedItemInformation information) {
        try {
            if (information != null) {
                // An exception while reading the item id is printed and treated as an unknown item
                // (-1).
                return getProductIndex(information.a());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }
}
