package com.jalrorel.sdk.android;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The J2ME Display: shows one channel at a time in the activity, a form screen's view or a canvas's GameView, in
 * place of the loader view, and vibrates. The channel put away is set to rest and the one shown made active; while
 * the application is stopped the shown channel rests too (J2ME hideNotify and showNotify).
 */
public final class Display implements Startable {
    private static Display instance = null;
    private AbstractChannel current = null;
    private View shown = null;

    private Display() {
        // Registered so that start and stop reach the channel being shown.
        AppCtrl.addApplicationStatusListener(this);
    }

    /** The display of the application; there is one, whatever the game object. */
    public static synchronized Display getInstance(Effect host) {
        if (instance == null) {
            instance = new Display();
        }
        return instance;
    }

    public AbstractChannel getChannel() {
        return current;
    }

    /** Shows the channel, on the UI thread; null is ignored, as J2ME allows. */
    public void setChannel(final AbstractChannel channel) {
        if (channel == null) {
            return;
        }
        final AbstractChannel previous;
        // Current is swapped under the lock. The UI task gets its own previous and channel, so
        // each of two quick calls rests what it replaced.
        synchronized (this) {
            previous = current;
            current = channel;
        }
        AppCtrl.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A channel set again is not rested before it is made active.
                if (previous != null && previous != channel) {
                    previous.setActive(false);
                }
                show(channel);
                channel.setActive(true);
            }
        });
    }

    private void show(AbstractChannel channel) {
        View view;
        if (channel instanceof TouchBase) {
            TouchBase canvas = (TouchBase) channel;
            // The GameView is made once per canvas and then reused.
            if (canvas.view == null) {
                canvas.view = new GameView(AppCtrl.context, canvas);
            }
            view = canvas.view;
            if (canvas instanceof Canvas) {
                int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // The mask limits the change to FLAG_FULLSCREEN: a full-screen canvas sets it, any
                // other canvas clears it.
                AppCtrl.context.getWindow().setFlags(((Canvas) canvas).fullScreen ? flag : 0, flag);
            }
        } else {
            view = ((ContainerBase) channel).getView();
        }
        // The view already shown is not removed and added again.
        if (view == shown) {
            return;
        }
        ViewGroup root = (ViewGroup) AppCtrl.context.findViewById(android.R.id.content);
        // On the first show there is no shown view yet, so the loader view is what gets replaced.
        View old = shown != null ? shown : Globals.primaryLoader;
        if (old != null) {
            root.removeView(old);
        }
        // Index 0 puts the channel's view below any other views in the content frame.
        root.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Takes focus so that keys go to the new view, for example to GameView.onKeyDown.
        view.requestFocus();
        shown = view;
    }

    /** Vibrates for the given milliseconds (0 stops); false where the device has no vibrator. */
    public boolean vibrate(int duration) {
        Vibrator vibrator = (Vibrator) AppCtrl.context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return false;
        }
        // A duration of 0 or less stops any vibration.
        if (duration > 0) {
            vibrator.vibrate(duration);
        } else {
            vibrator.cancel();
        }
        return true;
    }

    @Override
    public void start() {
        AbstractChannel channel = current;
        if (channel != null) {
            channel.setActive(true);
        }
    }

    @Override
    public void stop() {
        AbstractChannel channel = current;
        if (channel != null) {
            channel.setActive(false);
        }
    }
}
