package com.Prisanex.Cat.HD;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a loaded image only while the view's tag still names its path: a recycled view that
 * waits for another photo keeps that one. The tag is cleared once the image is shown.
 */
final class ImageLoadCallback implements BitmapLoader.Callback {
    private final ImageView imageView;
    private final String path;

    ImageLoadCallback(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void onLoaded(BitmapDrawable bitmap) {
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(bitmap);
            imageView.setTag(null);
        }
    }
}
