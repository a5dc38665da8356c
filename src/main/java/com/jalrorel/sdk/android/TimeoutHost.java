package com.jalrorel.sdk.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Host of the callbacks that time out (TimeoutCallback): their results and timeouts run on its handler, on the
 * main thread.
 */
class TimeoutHost {
    /**
     * The main looper, so posted results and timeouts run on the main thread whichever thread
     * makes the host.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
}
