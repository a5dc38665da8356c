package com.jalrorel.sdk.android;

import android.view.View;

/**
 * Runs the adverts of one frame: asks a network for an advert and passes its view and its events to
 * the frame (handler) on the UI thread. Once destroyed, an advert that still arrives is dropped.
 */
final class MediationController {
    final AdWebView handler;
    private final AdCompletionListener listener;
    /**
     * Guarded by this object's lock; destroyIfStopped and destroy both take it.
     */
    private boolean destroyed = false;

    MediationController(AdWebView handler, AdCompletionListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    void request(NetworkAdapter adapter, AdSize size) {
        adapter.load(this, size);
    }

    void onLoaded(NetworkAdapter adapter, View view) {
        AppCtrl.context.runOnUiThread(new AmbassadorSwitchTask(this, adapter, view, listener));
    }

    void onEvent(AdEvent event) {
        AppCtrl.context.runOnUiThread(new DispatchTask(this, event));
    }

    synchronized boolean destroyIfStopped(NetworkAdapter adapter) {
        if (destroyed) {
            // A network that delivers after destroy is destroyed here, and true tells the caller
            // to drop its advert.
            adapter.destroy();
        }
        return destroyed;
    }

    /** Stops the frame: the shown advert is taken out and its network destroyed. */
    void destroy() {
        synchronized (this) {
            destroyed = true;
        }
        // The advert is taken out on the UI thread, since Android views may only be changed there.
        AppCtrl.context.runOnUiThread(new Runnable() {
            public void run() {
                handler.switchAdapter(null, null, null, false);
            }
        });
    }
}
