package com.jalrorel.sdk.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The view that shows a canvas: it hands the canvas its touches and keys, and its render thread (SurfaceRenderThread)
 * paints each frame that the canvas asks for with the screen graphics, renderContext, and puts it on the surface.
 * The screen graphics draws onto a Bitmap of the canvas's size, which is what the player sees. While the render
 * thread holds no surface (before the surface is made, or where none is ever made) a frame is painted in place.
 */
final class GameView extends SurfaceView implements SurfaceHolder.Callback {
    final GlGraphics renderContext;
    private final TouchBase canvas;
    private final SurfaceRenderThread renderer;
    private final Thread renderThread;
    private final int[] surfaceSize = new int[2];
    private volatile boolean surfaceReady = false;

    GameView(Context context, TouchBase canvas) {
        super(context);
        this.canvas = canvas;
        // The bitmap has the canvas's size at the time the view is made.
        renderContext = new GlGraphics(canvas.getWidth(), canvas.getHeight());
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        renderer = new SurfaceRenderThread(this);
        renderThread = new Thread(renderer);
        renderThread.start();
    }

    boolean isSurfaceReady() {
        return surfaceReady;
    }

    int[] getSurfaceSize() {
        return surfaceSize;
    }

    /** Hands the frame to the render thread once it has put the last one on the surface, or paints it in place. */
    void requestFrame(TouchBase frame) {
        // With a surface and a live render thread, the frame goes to that thread. Otherwise it is
        // painted here on the calling thread and acknowledged at once.
        if (GlGraphics.isActive() && renderThread.isAlive()) {
            synchronized (renderer.lock) {
                try {
                    // Waits while the previous frame is still pending. It checks every 100 ms, so
                    // a render thread that has died cannot block this call forever.
                    while (renderer.ready && renderThread.isAlive()) {
                        renderer.lock.wait(100L);
                    }
                } catch (InterruptedException ex) {
                    return;
                }
                // Cleared before the hand-over, so awaitFrame waits for this frame and not for an
                // earlier acknowledgement.
                renderer.acknowledged = false;
            }
            synchronized (renderer) {
                renderer.frame = frame;
                renderer.ready = true;
                // Wakes the render thread waiting on the renderer's monitor.
                renderer.notify();
            }
        } else {
            frame.draw(renderContext);
            synchronized (renderer.lock) {
                renderer.acknowledged = true;
            }
        }
    }

    /** Waits until the render thread has painted the requested frame. */
    void awaitFrame() {
        synchronized (renderer.lock) {
            try {
                // Also returns once the render thread has died, checking every 100 ms.
                while (!renderer.acknowledged && renderThread.isAlive()) {
                    renderer.lock.wait(100L);
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceSize[0] = width;
        surfaceSize[1] = height;
        // Set after the size is written. A thread that sees the volatile true also sees the new
        // width and height.
        surfaceReady = true;
        // Called on every surface change, not only when the surface is first made.
        if (Globals.contextHolder instanceof GameBase) {
            ((GameBase) Globals.contextHolder).onSurfaceReady();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canvas.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the canvas does not take go to the default handling.
        return canvas.onKey(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return canvas.onKey(event) || super.onKeyUp(keyCode, event);
    }
}
