package com.jalrorel.sdk.android;

import android.widget.ImageView;

/**
 * An image on a screen (the J2ME ImageItem), placed by its layout; the alternative text describes it.
 */
public class ImageItem extends ItemBase {

    public ImageItem(String label, Image image, int layout, String altText) {
        super(label);
        ImageView imageView = new ImageView(AppCtrl.context);
        // With a null image the view stays empty, but the alternative text is still set for
        // accessibility services.
        if (image != null) {
            imageView.setImageBitmap(image.bitmap);
        }
        imageView.setContentDescription(altText);
        view.addView(imageView);
        setLayout(layout);
    }
}
