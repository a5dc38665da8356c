/*
 * Runs the GL render loop for a GameView: it waits for the surface, initializes GlGraphics, then
 * repeatedly waits on this object until ready is set and draws frame. The render thread reports
 * back through lock by setting acknowledged and notifying, so a waiting caller can proceed. While
 * paused it draws nothing but clears frame and signals every 100 ms. A lost context is rebuilt
 * before the next wait, and GlGraphics is destroyed once running turns false.
 */
package com.jalrorel.sdk.android;

final class SurfaceRenderThread implements Runnable {
    private GameView view;
    public boolean running;
    public boolean ready;
    public boolean acknowledged;
    public Object lock;
    public TouchBase frame;

    SurfaceRenderThread(GameView view) {
        this.view = view;
        this.running = true;
        this.ready = false;
        this.acknowledged = false;
        this.lock = new Object();
        this.frame = null;
    }

    @Override
    public final void run() {
        // Initial delay of 500 ms, then polls every 50 ms until the surface exists.
        Assets.sleep(500L);
        while (!this.view.isSurfaceReady()) {
            Assets.sleep(50L);
        }
        GlGraphics.contextLost = false;
        int[] wh = this.view.getSurfaceSize();
        GlGraphics.init(this.view.getHolder(), wh[0], wh[1]);
        while (this.running) {
            if (AppCtrl.bStatePause) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                // Drops any pending frame and signals, so a caller waiting on lock is not stuck
                // during a pause.
                synchronized (this.lock) {
                    this.acknowledged = true;
                    this.frame = null;
                    this.ready = false;
                    this.lock.notify();
                }
            } else {
                if (GlGraphics.contextLost) {
                    Assets.sleep(500L);
                    GlGraphics.destroy();
                    GlGraphics.contextLost = false;
                    wh = this.view.getSurfaceSize();
                    GlGraphics.init(this.view.getHolder(), wh[0], wh[1]);
                }
                synchronized (this) {
                    // Only ready wakes this wait; notifications that leave ready false keep it
                    // waiting.
                    while (!this.ready) {
                        try {
                            wait();
                        } catch (InterruptedException e2) {
                        }
                    }
                }
                try {
                    if (this.running) {
                        GlGraphics.beginFrame();
                        this.frame.draw(this.view.renderContext);
                        // Acknowledges after drawing but before endFrame, so the caller can
                        // continue while the frame is presented.
                        synchronized (this.lock) {
                            this.acknowledged = true;
                            this.lock.notify();
                        }
                        GlGraphics.endFrame();
                    }
                    synchronized (this.lock) {
                        this.frame = null;
                        this.ready = false;
                        this.acknowledged = true;
                        this.lock.notify();
                    }
                } catch (Throwable th) {
                    synchronized (this.lock) {
                        this.frame = null;
                        this.ready = false;
                        this.acknowledged = true;
                        this.lock.notify();
                    }
                    throw th;
                }
            }
        }
        GlGraphics.destroy();
    }
}
