/*
 * SdkComponent whose single initialize method receives an Activity together with a config
 * callback, listener, result callback, event and flags.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;

public interface ActivityInitializer extends SdkComponent {
    void initialize(SdkCallback config, Activity activity, ComponentListener theListener, ResultCallback theCallback, ComponentEvent theEvent, ComponentFlags flags);
}
