package com.jalrorel.sdk.android;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: Android's part only. It builds the activity that the manifest launches, takes it
 * through create, start and resume as Android does, and tells after each step what the program showed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    private static void say(String text) {
        System.out.println("[start] " + text);
    }

    private static void report(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // A missing or empty content view counts as showing no view. The loop below also guards
        // against null.
        if (content == null || content.getChildCount() == 0) {
            say("  the program shows no view");
        }
        for (int i = 0; content != null && i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            say("  the program shows a view: " + view.getClass().getName()
                    + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        if (ShadowToast.shownToastCount() > 0) {
            String text = ShadowToast.getTextOfLatestToast();
            say("  the program showed " + ShadowToast.shownToastCount() + " message(s), the last "
                    + (text.length() == 0 ? "with a blank text" : "\"" + text + "\""));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Warnings and everything above them are reported as errors.
            if (item.type >= Log.WARN) {
                say("  the program logged an error: " + item.tag + ": \"" + item.msg + "\""
                        + (item.throwable != null ? " (" + item.throwable + ")" : ""));
            }
        }
        // Cleared so the next step's report holds only its own entries.
        ShadowLog.clear();
        say("  the game class is " + (Globals.appClass != null ? Globals.appClass.getName() : "not resolved")
                + ", the game " + (Globals.contextHolder != null ? "exists" : "does not exist"));
        say("  the activity " + (activity.isFinishing() ? "has finished" : "is running"));
    }

    @Test
    public void start() {
        // The SDK's own Application activity, the one the manifest launches.
        ActivityController<Application> host = Robolectric.buildActivity(Application.class);
        String[] steps = {"create", "start", "resume"};
        for (String step : steps) {
            say(step + " " + Application.class.getName());
            // The log is cleared before each step so the report shows only that step's output.
            ShadowLog.clear();
            try {
                if (step.equals("create")) {
                    host.create();
                } else if (step.equals("start")) {
                    host.start();
                } else {
                    host.resume();
                }
            } catch (RuntimeException ex) {
                say("  " + step + " failed: " + ex);
                report(host.get());
                return;
            }
            report(host.get());
            // An activity finishing here is not taken further by Android, so the run stops at this
            // step.
            if (host.get().isFinishing()) {
                say("the start ended at " + step + ": Android does not go on with an activity that finished there");
                return;
            }
        }
        say("the start came through create, start and resume");
    }
}
