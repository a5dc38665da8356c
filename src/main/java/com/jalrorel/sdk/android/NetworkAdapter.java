package com.jalrorel.sdk.android;

/**
 * One advert network behind the mediation: it loads an advert of the asked size and hands its view
 * to the controller (MediationController.onLoaded), and its events after that (onEvent).
 */
abstract class NetworkAdapter {
    abstract void load(MediationController controller, AdSize size);

    /**
     * The controller calls this when an advert arrives after the frame was destroyed.
     */
    abstract void destroy();
}
