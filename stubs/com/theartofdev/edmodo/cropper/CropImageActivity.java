// Stand-in for Android-Image-Cropper's crop screen. It has no UI: in onCreate it crops the image
// at the intent's Uri to the aspect ratio (extras "x", "y"; none: the whole image) about its
// centre, writes a JPEG into the cache dir and finishes with RESULT_OK and that file's file: Uri
// as the result's data. An image that can't be read finishes with RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            Bitmap src = BitmapFactory.decodeStream(in);
            if (src == null) throw new IOException("Not an image: " + getIntent().getData());
            int w = src.getWidth(), h = src.getHeight();
            int x = getIntent().getIntExtra("x", 0), y = getIntent().getIntExtra("y", 0);
            if (x <= 0 || y <= 0) { x = w; y = h; }
            int cw = Math.min(w, h * x / y), ch = Math.min(h, w * y / x);
            Bitmap cropped = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
