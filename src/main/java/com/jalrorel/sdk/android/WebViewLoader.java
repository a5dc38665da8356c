/*
 * Runnable that loads content into a WebView when run, so the call can be posted to the thread
 * that owns the view. With inline HTML present, that HTML is shown as UTF-8 text against the base
 * URL, which serves to resolve its relative links; without it the base URL itself is loaded.
 */
package com.jalrorel.sdk.android;

import android.webkit.WebView;

class WebViewLoader implements Runnable
{
    final Host owner;
    private final WebView webView;
    private final String baseUrl;
    private final String html;
    
    public WebViewLoader(final Host owner, final WebView webView, final String baseUrl, final String html) {
        this.owner = owner;
        this.webView = webView;
        this.baseUrl = baseUrl;
        this.html = html;
    }
    
    @Override
    public void run() {
        // Inline HTML is loaded against the base URL; otherwise the URL itself is opened
        if (this.html != null) {
            this.webView.loadDataWithBaseURL(this.baseUrl, this.html, "text/html", "utf-8", null);
        }
        else {
            this.webView.loadUrl(this.baseUrl);
        }
    }
}
