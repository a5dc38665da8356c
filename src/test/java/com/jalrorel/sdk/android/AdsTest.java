package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Analytics, links, adverts and the lifecycle calls that AppCtrl passes on to the game. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppCtrl(activity);
        AppCtrl.initAddLayout();
        // Network permissions are granted here so tracking can run;
        // noTrackingWithoutNetworkPermission takes INTERNET away again after this.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET);
    }

    @Test
    public void trackedPageReachesTheTrackerUntilTrackingStops() {
        Analytics.startTracking();
        Analytics.trackPage("/help");
        // The newest hit is checked, since the list may already hold others.
        List hits = GoogleAnalyticsTracker.getInstance().hits;
        assertEquals("/help", hits.get(hits.size() - 1));
        Analytics.stopTracking();
        Analytics.trackPage("/gallery");
        // After stopTracking a page no longer reaches the tracker.
        assertFalse(hits.contains("/gallery"));
    }

    @Test
    public void noTrackingWithoutNetworkPermission() {
        // This is denied after setUp granted it, so startTracking sees no INTERNET permission.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        Analytics.startTracking();
        Analytics.trackPage("/awards");
        assertFalse(GoogleAnalyticsTracker.getInstance().hits.contains("/awards"));
    }

    @Test
    public void linkOpensAsViewIntentAndGameGoesOn() {
        // openUrl answers false both for a link it opened as an ACTION_VIEW intent and for null;
        // null starts no activity.
        assertFalse(PlatformServices.openUrl("http://localhost/more"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/more", intent.getDataString());
        assertFalse(PlatformServices.openUrl(null));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void scheduledAdvertLoadsAfterDelayAndShowsUpToItsLimit() {
        // The advert in slot 0 is loaded only once 10 s of main looper time pass: 9 s leave it
        // unloaded, and 1 s more loads it. It is read back as mode 2.
        AdLoader.schedule(0, 2, 10L, 1L, 1, 1, false, true, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(AdLoader.isLoaded(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AdLoader.isLoaded(0));
        assertEquals(2, AdLoader.getMode());

        AdLoader.show(0, 2, 2, 20);
        // The test runs the main looper before it checks the view.
        shadowOf(Looper.getMainLooper()).idle();
        View advert = advertIn(AppCtrl.getAddLayout());
        // Showing and hiding act on the advert's parent, not on the advert view itself.
        assertEquals(View.VISIBLE, ((View) advert.getParent()).getVisibility());
        AdLoader.hide(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ((View) advert.getParent()).getVisibility());
        // With these arguments the advert is shown once; a second show after hide leaves it
        // hidden.
        AdLoader.show(0, 2, 2, 20);
        assertFalse(AdLoader.isShown(0));
        // Cancelling drops the loaded advert.
        AdLoader.cancel(0);
        assertFalse(AdLoader.isLoaded(0));
    }

    @Test
    public void menuBannerIsShownAndHiddenAsOne() {
        AdLoader.schedule(10, 1, 0L, 0L, 0, -1, false, true, 0, 185);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AdLoader.getMode());
        // show() and hide() with no slot reach the banner scheduled in slot 10.
        AdLoader.show();
        assertTrue(AdLoader.isShown(10));
        AdLoader.hide();
        assertFalse(AdLoader.isShown(10));
        AdLoader.cancel(10);
    }

    @Test
    public void acceptedInstallCallbackIsSavedAndSeenAtTheNextStart() throws InterruptedException {
        SponsorPayAdvertiser.start(activity);
        SharedPreferences prefs = activity.getSharedPreferences("SponsorPayAdvertiserState", 0);
        // This waits at most 200 × 10 ms, about 2 s, for the saved flag, and runs the main looper
        // each round so the callback can arrive.
        for (int i = 0; i < 200 && !prefs.getBoolean("SponsorPayAdvertiserState", false); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first start does not report started; only the start after the flag is saved does.
        assertFalse(SponsorPayAdvertiser.isStarted());
        SponsorPayAdvertiser.start(activity);
        assertTrue(SponsorPayAdvertiser.isStarted());
    }

    @Test
    public void lifecycleReachesTheGameAndARefusedEndIsForced() {
        final List<String> calls = new ArrayList<>();
        // This game records each lifecycle call and refuses a conditional end by throwing
        // ControlException.
        Globals.contextHolder = new Effect() {
            protected void startApp() {
                calls.add("start");
            }

            protected void pauseApp() {
                calls.add("pause");
            }

            protected void destroyApp(boolean unconditional) throws ControlException {
                calls.add("end " + unconditional);
                if (!unconditional) {
                    throw new ControlException();
                }
            }
        };
        // Status 1 reaches startApp and status 2 reaches pauseApp. Disabling asks for a
        // conditional end first and, when that throws, forces an unconditional one.
        AdvertiserControl.setStatus(1);
        AdvertiserControl.setStatus(2);
        AdvertiserControl.setEnabled(false);
        assertEquals(List.of("start", "pause", "end false", "end true"), calls);
    }

    /**
     * Depth-first search for the TextView reading "AD"; gives null when there is none.
     */
    private static View advertIn(View view) {
        if (view instanceof TextView && "AD".equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = advertIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
