/*
 * Contract for handling a raw parameter map along with an AdWebView and a WebView.
 */
package com.jalrorel.sdk.android;

import android.webkit.WebView;

import java.util.HashMap;

public interface GmsgHandler {
    void handle(AdWebView adWebView, HashMap params, WebView theWebView);
}
