package com.jalrorel.sdk.android;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The SDK's advert control. Adverts live in numbered slots: schedule() loads one into a slot through
 * the mediation, and the game shows and hides it over its view, in AppCtrl's advert layer. A slot of
 * mode 1 is the menu banner, which show() and hide() place and take away; the game places the other
 * slots itself with show(slot, x, y, anchor). Positions are J2ME ones: a point and its anchor.
 */
public final class AdLoader {
    private static final Hashtable slots = new Hashtable();
    private static FrameLayout stage = null;

    private AdLoader() {
    }

    /**
     * Loads an advert into the slot after delay seconds. maxShows limits how often show() places it
     * (negative: no limit); when shown is set it goes on screen as soon as it is loaded, at x, y.
     * The refresh period, first show and menus-only flag are settings of the real networks, which
     * the placeholder network has no use for.
     */
    public static void schedule(final int slot, int mode, long delay, long refresh, int first, int maxShows,
            boolean shown, boolean menusOnly, int x, int y) {
        // A new Slot object on every call. The delayed task compares identity with it, so that a
        // cancel or a later schedule in the meantime can be noticed.
        final Slot s = new Slot(mode, maxShows, shown, x, y);
        synchronized (slots) {
            // Under the same lock, so an older advert of the slot is taken down before the new one
            // is stored.
            cancel(slot);
            slots.put(Integer.valueOf(slot), s);
        }
        // The views are built on the main looper. Delay is in seconds; for example, 3 gives 3000
        // ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                // The slot was cancelled or scheduled again during the delay, so nothing is built.
                if (get(slot) != s) {
                    return;
                }
                s.frame = new AdWebView(AppCtrl.context);
                s.controller = new MediationController(s.frame, s);
                s.controller.request(new PlaceholderAdapter(), AdSize.BANNER);
            }
        }, delay * 1000L);
    }

    /** Takes the slot's advert away for good. */
    public static void cancel(int slot) {
        Slot s;
        synchronized (slots) {
            s = (Slot) slots.remove(Integer.valueOf(slot));
        }
        // A slot cancelled before its delay ran has no controller yet; removing it from the table
        // is enough.
        if (s != null && s.controller != null) {
            s.shown = false;
            // Queues taking the frame off screen on the UI thread before the controller is
            // destroyed.
            s.post();
            s.controller.destroy();
        }
    }

    /** The lowest mode of the loaded adverts (1: a menu banner is there), 0 when none is loaded. */
    public static int getMode() {
        int mode = 0;
        synchronized (slots) {
            for (Enumeration e = slots.elements(); e.hasMoreElements();) {
                Slot s = (Slot) e.nextElement();
                // 0 means none found, so the first loaded slot sets the mode and a smaller one
                // replaces it. For example, loaded modes 3 and 1 give 1.
                if (s.loaded && (mode == 0 || s.mode < mode)) {
                    mode = s.mode;
                }
            }
        }
        return mode;
    }

    /** Shows the menu banners at their places. */
    public static void show() {
        setBanners(true);
    }

    /** Hides the menu banners. */
    public static void hide() {
        setBanners(false);
    }

    private static void setBanners(boolean shown) {
        synchronized (slots) {
            // Runs under the slots lock. show and hide take it again through get, which Java's
            // reentrant monitors allow.
            for (Enumeration e = slots.keys(); e.hasMoreElements();) {
                Integer key = (Integer) e.nextElement();
                Slot s = (Slot) slots.get(key);
                if (s.mode == 1) {
                    if (shown) {
                        // 20 is J2ME's TOP | LEFT, so the stored x, y stays the corner and is not
                        // moved again.
                        show(key.intValue(), s.x, s.y, 20);
                    } else {
                        hide(key.intValue());
                    }
                }
            }
        }
    }

    public static boolean isLoaded(int slot) {
        Slot s = get(slot);
        return s != null && s.loaded;
    }

    public static boolean isShown(int slot) {
        Slot s = get(slot);
        return s != null && s.shown;
    }

    /** How many more times show() may place the slot's advert; negative: no limit. */
    public static void setLimit(int slot, int shows) {
        Slot s = get(slot);
        if (s != null) {
            s.showsLeft = shows;
        }
    }

    public static void show(int slot, int x, int y, int anchor) {
        Slot s = get(slot);
        // Nothing happens when the advert is not loaded, is already shown, or its shows are used
        // up. A negative limit is never counted down.
        if (s == null || !s.loaded || s.shown || s.showsLeft == 0) {
            return;
        }
        if (s.showsLeft > 0) {
            s.showsLeft--;
        }
        // Turns the anchor into the frame's left edge. For example, HCENTER at x 160 gives 160 -
        // 320 / 2 = 0.
        s.x = x - ((anchor & BitmapGraphics.HCENTER) != 0 ? AdSize.BANNER.width / 2 : (anchor & BitmapGraphics.RIGHT) != 0 ? AdSize.BANNER.width : 0);
        // For example, BOTTOM at y 480 gives 480 - 50 = 430.
        s.y = y - ((anchor & BitmapGraphics.VCENTER) != 0 ? AdSize.BANNER.height / 2 : (anchor & BitmapGraphics.BOTTOM) != 0 ? AdSize.BANNER.height : 0);
        s.shown = true;
        s.post();
    }

    public static void hide(int slot) {
        Slot s = get(slot);
        if (s != null && s.shown) {
            s.shown = false;
            s.post();
        }
    }

    /** Taps the slot's advert, as the player would. */
    public static void click(int slot) {
        final Slot s = get(slot);
        if (s != null && s.shown) {
            AppCtrl.context.runOnUiThread(new Runnable() {
                public void run() {
                    // A frame with no network view yet has nothing to tap.
                    if (s.frame.getChildCount() > 0) {
                        s.frame.getChildAt(0).performClick();
                    }
                }
            });
        }
    }

    private static Slot get(int slot) {
        synchronized (slots) {
            return (Slot) slots.get(Integer.valueOf(slot));
        }
    }

    private static final class Slot implements AdCompletionListener, Runnable {
        final int mode;
        /**
         * These are written from the game's thread and read on the UI thread.
         */
        volatile int showsLeft;
        volatile boolean shown;
        volatile boolean loaded = false;
        int x;
        int y;
        AdWebView frame = null;
        MediationController controller = null;

        Slot(int mode, int showsLeft, boolean shown, int x, int y) {
            this.mode = mode;
            this.showsLeft = showsLeft;
            this.shown = shown;
            this.x = x;
            this.y = y;
        }

        public void onAdEvent(AdEvent event) {
            // A click changes no state. LOADED sets loaded, FAILED clears it, and the frame is
            // placed again at once.
            if (event != AdEvent.CLICKED) {
                loaded = event == AdEvent.LOADED;
                run();
            }
        }

        void post() {
            AppCtrl.context.runOnUiThread(this);
        }

        /** Puts the frame on screen or takes it off, as shown says (on the UI thread). */
        public void run() {
            LinearLayout layer = AppCtrl.getAddLayout();
            if (frame == null || layer == null) {
                return;
            }
            // One stage is shared by all slots. It is made again when the advert layer has been
            // replaced.
            if (stage == null || stage.getParent() != layer) {
                stage = new FrameLayout(AppCtrl.context);
                // -1 is MATCH_PARENT in both directions.
                layer.addView(stage, new LinearLayout.LayoutParams(-1, -1));
            }
            // A view can have only one parent, so it is taken out of an older stage before it is
            // added.
            if (frame.getParent() != stage) {
                if (frame.getParent() != null) {
                    ((ViewGroup) frame.getParent()).removeView(frame);
                }
                stage.addView(frame);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AdSize.BANNER.width, AdSize.BANNER.height);
            params.leftMargin = x;
            params.topMargin = y;
            frame.setLayoutParams(params);
            // The frame needs both shown and loaded to appear. GONE keeps a hidden frame from
            // taking space.
            frame.setVisibility(shown && loaded ? View.VISIBLE : View.GONE);
            // The layer is made visible on every pass, hiding ones included.
            layer.setVisibility(View.VISIBLE);
        }
    }
}
