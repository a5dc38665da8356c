/*
 * Reads one value from a content provider row and stores it with the current time in shared
 * preferences, or resets both when no value comes back. The activity is held through a weak
 * reference, so a pending task does not keep it alive; if the activity is gone, the task only logs
 * and returns. An editor can be injected, otherwise an editor over the default preferences is
 * used. Every error is caught and logged, so run never throws.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Date;

class DoritosCookieTask implements Runnable {
    private final WeakReference activityRef;
    private final SharedPreferences.Editor prefsEditor;

    public DoritosCookieTask(Activity activity) {
        this(activity, null);
    }

    DoritosCookieTask(Activity activity, SharedPreferences.Editor prefsEditor) {
        activityRef = new WeakReference(activity);
        this.prefsEditor = prefsEditor;
    }

    /**
     * Uses the injected editor when one was given, otherwise a fresh editor over the application's
     * default preferences.
     */
    private SharedPreferences.Editor getEditor(Activity activity) {
        return prefsEditor == null
            ? PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
            : prefsEditor;
    }

    @Override
    public void run() {
        try {
            Activity activity = (Activity) activityRef.get();

            if (activity == null) {
                SdkLog.debug("Activity was null while making a doritos cookie request.");
                return;
            }

            Cursor cursor = activity.getContentResolver().query(DoritosContract.cookieUri, DoritosContract.cookieColumns, null, null, null);
            String doritos = null;

            if (cursor != null && cursor.moveToFirst()) {
                String[] names = cursor.getColumnNames();
                if (names.length > 0) {
                    // Only the first column of the first row is read.
                    int index = cursor.getColumnIndex(cursor.getColumnName(0));
                    doritos = cursor.getString(index);
                } else {
                    SdkLog.debug("Google+ app not installed, not storing doritos cookie");
                }
            } else {
                SdkLog.debug("Google+ app not installed, not storing doritos cookie");
            }

            SharedPreferences.Editor editor = getEditor(activity);
            // A missing or empty value resets the stored string and sets the time to 0, so a
            // failed read leaves no earlier value behind.
            if (!TextUtils.isEmpty(doritos)) {
                editor.putString("", doritos);
                editor.putLong("", new Date().getTime());
            } else {
                editor.putString("", "");
                editor.putLong("", 0);
            }
            // commit writes synchronously on whichever thread calls run.
            editor.commit();
        } catch (Throwable e) {
            SdkLog.error("An unknown error occurred while sending a doritos request.", e);
        }
    }
}
