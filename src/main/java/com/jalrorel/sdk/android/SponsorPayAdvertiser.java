package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SponsorPayAdvertiser implements AdvertiserStateListener {

    /**
     * Default params, used when no params are passed on start
     */
    private static Map defaultParams;

    private static SponsorPayAdvertiser instance;

    private Context context;
    private AdvertiserRequest requestBuilder;
    private OfferSession offerController;
    private SharedPreferences preferences;

    private static boolean started = false;

    private SponsorPayAdvertiser(Context context) {
        this.context = context;
        this.preferences = this.context.getSharedPreferences("SponsorPayAdvertiserState", Context.MODE_PRIVATE);
    }

    /**
     * The given params replace the defaults rather than merging with them; the result is a copy,
     * or null if both are absent.
     */
    private static HashMap mergeParams(Map params) {
        if (params != null) {
            return new HashMap(params);
        }

        if (defaultParams != null) {
            return new HashMap(defaultParams);
        }

        return null;
    }

    public static void start(Context context) {
        startWithParams(context, null, null);
    }


    /**
     * Starts the advertiser session. If the params parameter is present in the call
     * it overwrites the default params, it does not extend them.
     *
     * @param context context required for initializing the plugin
     * @param userId user id
     * @param params user defined parameters
     */
    public static void startWithParams(Context context, String userId, Map params) {
        // The first call's context is kept for the process; later contexts are ignored.
        if (instance == null) {
            instance = new SponsorPayAdvertiser(context);
        }

        instance.startSession(userId, mergeParams(params));
    }

    private void startSession(String userId, Map params) {
        this.requestBuilder = new AdvertiserRequest(this.context);
        // Empty or null user ids are not set on the request.
        if (userId != null && !userId.equals("")) {
            this.requestBuilder.setUserId(userId);
        }

        // Reads the persisted flag so the session knows whether an earlier start succeeded.
        started = this.preferences.getBoolean("SponsorPayAdvertiserState", false);

        this.offerController = new OfferSession(this.requestBuilder, this);
        this.offerController.setParams(params);
        this.offerController.setPreviouslyStarted(started);
        this.offerController.start();
    }

    /**
     * Checks whether the advertiser has been started or not.
     *
     * @return <code>true</code> if started, <code>false</code> otherwise.
     */
    public static boolean isStarted() {
        // As read at the last start: an earlier session's callback was accepted.
        return started;
    }


    @Override
    public void saveAdvertiserState(boolean started) {
        // Only a true state is written; the flag is never reset to false here.
        if (started) {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putBoolean("SponsorPayAdvertiserState", true);
            editor.commit();
        }
    }
}
