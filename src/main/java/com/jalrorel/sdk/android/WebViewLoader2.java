package com.jalrorel.sdk.android;

import android.webkit.WebView;

class WebViewLoader2 implements Runnable {
    private final WebView webView;
    private final boolean loadFlag;

    public WebViewLoader2(WebView webView, boolean loadFlag) {
        this.webView = webView;
        this.loadFlag = loadFlag;
    }

    @Override
    public void run() {
        WebViewUtils.apply(webView, loadFlag);
    }
}
