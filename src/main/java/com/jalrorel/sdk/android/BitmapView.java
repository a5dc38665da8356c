/*
 * Records a bitmap image's size and registers the bitmap as an entry in the shared graphics
 * texture queue. load copies the width and height from the loaded bitmap and queues a new
 * TextureData. finalize queues that entry for deletion, removes it from the queue and recycles the
 * bitmap. Both methods touch the queue only while holding the queue's own lock.
 */
package com.jalrorel.sdk.android;

final class BitmapView extends Image {
    protected int width = 0;
    protected int height = 0;

    protected int cachedWidth = 0;
    protected int cachedHeight = 0;

    protected TextureData bitmapHolder = null;

    protected BitmapView() {
    }

    @Override
    protected final void load() {
        super.load();

        bitmapHolder = new TextureData(0, bitmap);

        // The sizes are copied at load time, so getWidth and getHeight return 0 until load has
        // run.
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        synchronized (GlGraphics.textureQueue) {
            GlGraphics.textureQueue.addElement(bitmapHolder);
        }
    }

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    protected final void finalize() {
        if (bitmapHolder != null) {
            synchronized (GlGraphics.textureQueue) {
                GlGraphics.queueTextureDelete(bitmapHolder);
                GlGraphics.textureQueue.removeElement(bitmapHolder);
            }
        }

        if (bitmap != null) {
            try {
                // recycle frees the bitmap's pixel memory, and clearing the field keeps a later
                // pass from touching it again.
                bitmap.recycle();
                bitmap = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final String toString() {
        return bitmapHolder == null ? "null" : "'" + name + "" + bitmapHolder.textureId + " bitmap=" + bitmapHolder.bitmap;
    }
}
