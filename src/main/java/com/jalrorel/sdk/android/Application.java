package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Application extends Activity {

    private AppCtrl controller = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != controller) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = new AppCtrl(this);
        controller.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != controller) {
            controller.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != controller) {
            controller.onPause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != controller) {
            controller.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != controller) {
            controller.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != controller) {
            controller.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != controller) {
            controller.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != controller) {
            controller.onStop();
        }
    }

    public void start() {
        if (null != controller) {
            controller.start();
        }
    }
}
