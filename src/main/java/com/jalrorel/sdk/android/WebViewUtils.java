package com.jalrorel.sdk.android;

import android.webkit.WebView;

/**
 * Settings applied to a WebView on the UI thread (WebViewNetworkTask).
 */
final class WebViewUtils {

    private WebViewUtils() {
    }

    /** Lets the view load from the network, or blocks its network loads. */
    static void apply(WebView view, boolean load) {
        // The flag is inverted here: true allows network loads, false blocks them.
        view.getSettings().setBlockNetworkLoads(!load);
    }
}
