package com.jalrorel.sdk.android;

import android.content.Intent;
import android.os.Bundle;

/**
 * The base of a game that drives the activity itself: AppCtrl passes each lifecycle call of the activity on.
 */
public abstract class ActivityDelegate {
    /**
     * Every hook does nothing by default, so a game overrides only the calls it needs.
     */
    public void onCreate(Bundle bundle) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle bundle) {
    }

    public void onRestoreInstanceState(Bundle bundle) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
