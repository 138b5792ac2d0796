package com.privevan.morningkisses.editor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file scaled down to fit setMaxSize's bounds, for the upload previews.
 */
public class ImageUtils {

    private static ImageUtils mInstant;
    private float maxWidth = 1280;
    private float maxHeight = 720;

    public static ImageUtils getInstant() {
        if (mInstant == null) {
            mInstant = new ImageUtils();
        }
        return mInstant;
    }

    public ImageUtils setMaxSize(float width, float height) {
        this.maxWidth = width;
        this.maxHeight = height;
        return this;
    }

    /**
     * Keeps the aspect ratio and the alpha channel (ARGB_8888). An image already inside the bounds
     * keeps its size. Returns null when the file can't be decoded.
     */
    public Bitmap getCompressedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float ratio = Math.min(1f, Math.min(maxWidth / options.outWidth, maxHeight / options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * ratio));
        int height = Math.max(1, Math.round(options.outHeight * ratio));

        // Decode at the largest power-of-two reduction that stays at or above the target size.
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
