package com.jalrorel.sdk.android;

/**
 * Carries out what an advert asks for. The advert counts as clicked, and its address (parameter "u")
 * opens through Android whatever the type: there is no browser of its own inside the frame here.
 */
class ActionRouter {
    void route(AdWebView adWebView, ActionRequest request) {
        // CLICKED goes out first, whatever the type. A missing "u" passes null on to openUrl.
        adWebView.dispatch(AdEvent.CLICKED);
        PlatformServices.openUrl((String) request.params.get("u"));
    }
}
