package com.jalrorel.sdk.android;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame that an advert shows in. It holds the view of the current network's advert and hands
 * the advert's events to the listener given with it.
 */
class AdWebView extends FrameLayout {
    private NetworkAdapter adapter = null;
    private AdCompletionListener listener = null;

    AdWebView(Context context) {
        super(context);
    }

    /**
     * Puts the new advert in place of the old one, whose network is destroyed; a null view only
     * empties the frame. Changes are not animated here.
     */
    void switchAdapter(View view, NetworkAdapter newAdapter, AdCompletionListener newListener, boolean animate) {
        // The old views go and the old network is destroyed before the new one is kept, so a frame
        // never holds two.
        removeAllViews();
        if (adapter != null) {
            adapter.destroy();
        }
        adapter = newAdapter;
        listener = newListener;
        if (view != null) {
            addView(view);
            // LOADED goes only to the new listener, and only when a view came; a null view sends
            // no event.
            dispatch(AdEvent.LOADED);
        }
    }

    void dispatch(AdEvent event) {
        if (listener != null) {
            listener.onAdEvent(event);
        }
    }
}
