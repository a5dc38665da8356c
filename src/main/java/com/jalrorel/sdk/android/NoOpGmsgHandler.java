/*
 * GmsgHandler whose handle method ignores all its arguments, so dispatching to it has no effect.
 */
package com.jalrorel.sdk.android;

import android.webkit.WebView;

import java.util.HashMap;

public class NoOpGmsgHandler implements GmsgHandler {

    public NoOpGmsgHandler() {
    }

    @Override
    public void handle(final AdWebView c, final HashMap p, final WebView w) {
        /* nothing to do */
    }

}
