/*
 * Reads the "a" entry of the parameter map and sends the router an ActionRequest of kind "webapp",
 * "expand" or, for any other value, "intent", always passing the full map along; the no-argument
 * constructor creates its own ActionRouter.
 */
package com.jalrorel.sdk.android;

import android.webkit.WebView;

import java.util.HashMap;

public class OpenGmsgHandler implements GmsgHandler {

    private ActionRouter router;

    // Constructors

    public OpenGmsgHandler() {
        this(new ActionRouter());
    }

    public OpenGmsgHandler(final ActionRouter router) {
        this.router = router;
    }

    // Public methods

    @Override
    public void handle(final AdWebView adWebView, final HashMap params, final WebView theWebView) {

        // The cast throws ClassCastException if "a" maps to a non-String.
        final String open = (String) params.get("a");

        // A missing action is only logged, and nothing is routed.
        if (open == null) {
            SdkLog.log("Could not get the action parameter for open GMSG.");
        } else if (open.equals("webapp")) {
            router.route(adWebView, new ActionRequest("webapp", params));
        } else if (open.equals("expand")) {
            router.route(adWebView, new ActionRequest("expand", params));
        } else {
            // Any other value, such as "browser", falls back to an intent request.
            router.route(adWebView, new ActionRequest("intent", params));
        }

    }
}
