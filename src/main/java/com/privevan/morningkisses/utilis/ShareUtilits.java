/*
 * Writes the bitmap as a PNG to the cache's images folder, turns that file into a content URI
 * through FileProvider, and sends it to an app the user picks in a chooser. If writing fails, the
 * stack trace is printed and nothing is shared. The receiving app gets temporary read access
 * through the intent flag, because the file itself is private to this app.
 */
package com.privevan.morningkisses.utilis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a bitmap as a PNG from cache/images through the app's FileProvider.
 */
public class ShareUtilits {

    public static void ShareImage(Context context, Bitmap bitmap) {
        File imagePath = new File(context.getCacheDir(), "images");
        imagePath.mkdirs();
        // The file name is fixed, so each share overwrites the previous image.
        File newFile = new File(imagePath, "image.png");
        try {
            FileOutputStream stream = new FileOutputStream(newFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The authority string must match the provider declared for the app, and that provider
        // must expose the cache's images folder, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, "com.privevan.morningkisses.provider", newFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
        shareIntent.setDataAndType(uri, "image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
    }
}
