/*
 * Holds a WebView and a flag and calls WebViewUtils.apply with them when run, so the call can be
 * posted to a chosen thread or handler.
 */
package com.jalrorel.sdk.android;

import android.webkit.WebView;

class WebViewNetworkTask implements Runnable {
    private final WebView webView;
    private final boolean loadFlag;

    public WebViewNetworkTask(WebView webView, boolean loadFlag) {
        this.webView = webView;
        this.loadFlag = loadFlag;
    }

    @Override
    public void run() {
        WebViewUtils.apply(webView, loadFlag);
    }
}
