package com.Prisanex.Cat.HD;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /** Decodes the stream into a Bitmap, or null where it holds no image. */
    static Bitmap decodeStream(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }
}
