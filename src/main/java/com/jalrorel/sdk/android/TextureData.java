package com.jalrorel.sdk.android;

import android.graphics.Bitmap;

/**
 * A texture of the renderer: the bitmap of an image, and the renderer's id for it (0 while not uploaded).
 */
final class TextureData {
    /**
     * 0 until the renderer uploads the bitmap and sets its id.
     */
    int textureId;
    Bitmap bitmap;

    TextureData(int textureId, Bitmap bitmap) {
        this.textureId = textureId;
        this.bitmap = bitmap;
    }
}
