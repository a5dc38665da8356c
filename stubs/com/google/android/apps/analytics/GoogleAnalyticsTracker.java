package com.google.android.apps.analytics;

import android.content.Context;

import java.util.Vector;

/**
 * Stand-in for the tracker of the old Google Analytics library for Android. There is no analytics
 * server here: the tracker keeps in memory what it was told to track, under the session's account.
 */
public class GoogleAnalyticsTracker {
    private static GoogleAnalyticsTracker instance = null;

    /** Every hit tracked: the page of a page view, "category/action/label/value" for an event; led by the account and a space during a session. */
    public final Vector hits = new Vector();
    private String account = null;

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public void startNewSession(String accountId, Context context) {
        account = accountId;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        // The dispatch period is ignored: nothing is ever dispatched, where the library sends hits
        // on that period.
        account = accountId;
    }

    public void trackPageView(String page) {
        hits.addElement(prefix() + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        hits.addElement(prefix() + category + "/" + action + "/" + label + "/" + value);
    }

    /** Would send the hits; with no server they stay where they are. */
    public boolean dispatch() {
        return false;
    }

    private String prefix() {
        return account == null ? "" : account + " ";
    }

    public void stopSession() {
        account = null;
    }
}
