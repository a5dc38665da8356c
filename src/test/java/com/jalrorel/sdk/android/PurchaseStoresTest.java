package com.jalrorel.sdk.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.MarketBillingService;
import com.samsungapps.plasma.Plasma;
import com.sponsorpay.OfferServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStoresTest {

    /** A game's profile as the slot manager makes it: it notes the purchase results that reach it. */
    public static class Profile extends Account {
        final List<String> results = new ArrayList<String>();

        @Override
        protected void writeData(DataWriter out) {
        }

        @Override
        protected void readData(DataReader in, int version) {
        }

        @Override
        protected void onPurchaseResult(int product, int state, int detail) {
            results.add(product + ":" + state + ":" + detail);
        }

        @Override
        protected void onCredit(int amount, int type, int detail) {
            results.add("+" + amount + ":" + type);
        }
    }

    private Activity activity;
    private AppCtrl control;

    /** Past the protected start-up: the host's activity and AppCtrl, the game's profile class and a new profile. */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        control = new AppCtrl(activity);
        // AsyncTasks run on the calling thread, so a store's answer is complete once the main
        // looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SlotManager.init(Profile.class);
        // A new slot name each run, so the test's profile has no results from an earlier test.
        SlotManager.addSlot("p" + System.nanoTime());
    }

    @After
    public void tearDown() {
        // These stores and strings are static and outlive the test instance, so each test leaves
        // them reset.
        Loader2.disposeAll();
        BillingService.shutdown();
        LocalizedStrings.clear();
        PurchasingManager.setTestAccount(null, false);
        Plasma.setPaid(false);
        MarketBillingService.setPaid(false);
    }

    private static void answersArrive() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A start of the SDK's Amazon front, once the client has told it the signed-in user. */
    private static void startAmazon(String user, boolean paid) {
        PurchasingManager.setTestAccount(user, paid);
        AmazonBilling.initialize();
        answersArrive();
        assertTrue(AmazonBilling.isReady());
    }

    /**
     * Stands for the app closing between two starts.
     */
    private static void stopApp() {
        Loader2.disposeAll();
        AmazonBilling.shutdown();
    }

    @Test
    public void amazonResultWaitsAcrossRestartsForItsOwnUser() {
        LocalizedStrings.putString("AMAZONPRDCTS", "gold1000");
        Profile profile = (Profile) SlotManager.getActive();
        startAmazon("anna", true);
        assertTrue(profile.startPurchase(0));
        stopApp();
        // The answer finds the app closed; it comes at the next start, before a store listens, and is kept.
        startAmazon("anna", true);
        stopApp();
        // A start with another user signed in must not deliver the first user's result, so the
        // results stay empty.
        startAmazon("ben", false);
        assertTrue(Loader2.isAvailable(0));
        stopApp();
        assertEquals(asList(), profile.results);

        // With the owning user back, the kept result is delivered exactly once over the next two
        // starts.
        startAmazon("anna", false);
        assertTrue(Loader2.isAvailable(0));
        stopApp();
        startAmazon("anna", false);
        assertTrue(Loader2.isAvailable(0));
        assertEquals(asList("0:0:-1"), profile.results);
    }

    @Test
    public void unpaidPurchaseReportsFailureAndAPaidOneIsDeliveredOnce() {
        LocalizedStrings.putString("SAMSAPPSID", "app");
        LocalizedStrings.putString("SAPRDCTS", "gold1000,gold5000");
        Profile profile = (Profile) SlotManager.getActive();
        assertTrue(Loader2.isAvailable(1));
        assertFalse(Loader2.isAvailable(2));

        assertTrue(profile.startPurchase(1));
        answersArrive();
        // State 3 with the store's failure status as detail is how an unpaid purchase is reported.
        assertEquals(asList("1:3:" + Plasma.STATUS_FAILED), profile.results);

        Plasma.setPaid(true);
        assertTrue(profile.startPurchase(1));
        answersArrive();
        // State 0 with detail -1 is the delivery. The earlier failure is not repeated.
        assertEquals(asList("1:3:" + Plasma.STATUS_FAILED, "1:0:-1"), profile.results);
    }

    /** The Market's broadcasts go round until none is left: to the app's receiver, then to the service it starts. */
    private void marketAnswers() {
        answersArrive();
        // Each started service is created and given its command, then the looper idles so its
        // broadcasts can start more. The loop ends when no start is left.
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null;) {
            Robolectric.buildService(ABService.class, started).create().startCommand(0, 1);
            answersArrive();
        }
    }

    @Test
    public void marketPurchaseIsCancelledUnpaidAndDeliveredOncePaid() {
        // The two empty entries leave a product only at index 2.
        LocalizedStrings.putString("AMPRDCTS", ",,gold25000");
        // Binding this intent reaches the test's MarketBillingService instead of a store app.
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "MarketBillingService"), new MarketBillingService(activity));
        BillingService.init();
        answersArrive();
        Profile profile = (Profile) SlotManager.getActive();

        assertTrue(profile.startPurchase(2));
        marketAnswers();
        // Unpaid, the purchase ends as state 3 with detail 3.
        assertEquals(asList("2:3:3"), profile.results);

        MarketBillingService.setPaid(true);
        assertTrue(profile.startPurchase(2));
        marketAnswers();
        assertEquals(asList("2:3:3", "2:0:-1"), profile.results);
    }

    /** Lets the main thread and the store's threads run until the condition holds (5 s at most). */
    private static void runUntil(BooleanSupplier condition) {
        // Polls in real time because the offer wall's work runs on other threads. After 5 s it
        // returns silently and the caller's assertion reports the failure.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean()
                && System.currentTimeMillis() < end;) {
            answersArrive();
            Thread.yield();
        }
    }

    /** Opens the offer wall, comes back from it, and waits until the profile has had that many results. */
    private void visitOfferWall(Profile profile, int results) {
        assertTrue(profile.startPurchase(-2));
        runUntil(() -> shadowOf(activity).getNextStartedActivityForResult() != null);
        control.onActivityResult(113, 0, null);
        runUntil(() -> profile.results.size() >= results);
    }

    @Test
    public void offerWallCreditsEachEarnedCoinOnce() {
        Profile profile = (Profile) SlotManager.getActive();
        assertFalse(Loader2.isAvailable(-2));
        Loader2.disposeAll();
        LocalizedStrings.putString("SPPAYESTOK", "token");
        // The device id is the user whose earned coins the offer server credits.
        String user = "" + Globals.getDeviceId2();

        OfferServer.earn(user, 300);
        visitOfferWall(profile, 1);
        OfferServer.earn(user, 50);
        visitOfferWall(profile, 2);
        // Each visit credits only what was earned since the last one: 300 and then 50, not 350.
        assertEquals(asList("+300:4", "+50:4"), profile.results);
    }
}
