/*
 * Static wrapper around one shared Google Analytics tracker. startTracking creates it only when
 * both network permissions are held, and trackPage, trackFirstStart and stopTracking do nothing
 * while it is null. trackFirstStart sends a one-time first-start event, records in the context's
 * private preferences that it did so, then opens the regular tracking session. Each tracker call
 * catches exceptions and prints them instead of throwing.
 */
package com.jalrorel.sdk.android;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public final class Analytics
{

    public static final void startTracking()
    {
        if (Globals.hasPermission("android.permission.ACCESS_NETWORK_STATE") &&
                Globals.hasPermission("android.permission.INTERNET"))
            tracker = GoogleAnalyticsTracker.getInstance();
    }

    public static final void trackPage(String page)
    {
        GoogleAnalyticsTracker t = getTracker();
        if (t != null)
            try
            {
                t.trackPageView(page);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    public static final void stopTracking()
    {
        if (tracker != null)
        {
            try
            {
                tracker.stopSession();
                // Cleared only after stopSession succeeds; if it throws, the tracker stays set and
                // a later call can retry.
                tracker = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static final void trackFirstStart()
    {
        String version = null;
        boolean recorded = true;
        if (tracker != null)
        {
            try
            {
                // sessionState: 0 = unknown, 1 = first start already reported, 2 = not reported yet
                if (sessionState > 0)
                {
                    if (sessionState != 1)
                        recorded = false;
                }
                else
                {
                    // Reached only while sessionState is 0, so once it is 1 or 2 the preferences
                    // are not read again; if they are null the state stays 0 and the event is sent
                    // anyway.
                    SharedPreferences prefs = AppCtrl.context.getPreferences(0);
                    if (prefs != null)
                        if (prefs.getBoolean(firstStartKey, false))
                            sessionState = 1;
                        else
                            sessionState = 2;
                    if (sessionState != 1)
                        recorded = false;
                }
                if (!recorded)
                {
                    // The first-start event goes out in its own short session, which is stopped
                    // before the regular session below is opened.
                    tracker.startNewSession(Assets.decode(new byte[0], true), AppCtrl.context);
                    try
                    {
                        version = AppCtrl.context.getPackageManager().getPackageInfo(AppCtrl.context.getPackageName(), 0).versionName;
                    }
                    catch (Exception ignore) {}
                    tracker.trackEvent("AppFirstStart", getPackageNameCached(), version, 0);
                    SharedPreferences prefs = AppCtrl.context.getPreferences(0);
                    if (prefs != null)
                    {
                        android.content.SharedPreferences.Editor e = prefs.edit();
                        e.putBoolean(firstStartKey, true);
                        e.commit();
                        // Reset to 0 so the next call rereads the preferences, now true, and skips
                        // the event; with null preferences this step is skipped and the next call
                        // sends the event again.
                        sessionState = 0;
                    }
                    tracker.dispatch();
                    // Runs on the caller's thread, so this method blocks for at least 700 ms
                    // whenever the event is sent.
                    SystemClock.sleep(700L);
                    tracker.stopSession();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                String gaKey = LocalizedStrings.getString("");
                // A null or empty key drops the tracker, so later calls do nothing; otherwise a
                // new session opens with a dispatch interval of 20.
                if (gaKey != null && gaKey.length() > 0)
                {
                    tracker.startNewSession(gaKey, 20, AppCtrl.context);
                } else
                {
                    tracker = null;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static final GoogleAnalyticsTracker getTracker()
    {
        return tracker;
    }

    private static final String getPackageNameCached()
    {
        // Looked up once and cached; a null or empty name becomes "unknown", and if the lookup
        // throws, the field stays null and is retried on the next call.
        if (packageName == null)
            try
            {
                packageName = AppCtrl.context.getPackageName();
                if (packageName == null || packageName.length() <= 0)
                    packageName = "unknown";
            }
            catch (Exception ignore) {}
        return packageName;
    }

    private static GoogleAnalyticsTracker tracker = null;
    private static byte sessionState = 0;
    private static String firstStartKey = "GA_INST";
    private static String packageName = null;

}
