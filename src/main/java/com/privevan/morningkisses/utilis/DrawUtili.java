package com.privevan.morningkisses.utilis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Draws a quote, wrapped and centred, on a background image or on a square of one colour.
 */
public class DrawUtili {

    public static Bitmap drawText(Context context, String text, Bitmap background, String color) {
        Bitmap bitmap;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        if (background != null) {
            bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
            // White text with a dark shadow stays readable on any picture.
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(8f, 2f, 2f, Color.BLACK);
        } else {
            // Colours are stored without '#'.
            int back = Color.parseColor("#" + (color == null ? "FFFFFF" : color));
            bitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(back);
            boolean light = Color.red(back) * 299 + Color.green(back) * 587 + Color.blue(back) * 114 > 150000;
            paint.setColor(light ? Color.BLACK : Color.WHITE);
        }
        Canvas canvas = new Canvas(bitmap);
        int width = bitmap.getWidth() * 8 / 10;
        float size = bitmap.getWidth() / 16f;
        StaticLayout layout;
        // The text shrinks until it fits in 90% of the height.
        do {
            paint.setTextSize(size);
            layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            size *= 0.9f;
        } while (layout.getHeight() > bitmap.getHeight() * 0.9f && size > 8f);
        canvas.translate((bitmap.getWidth() - width) / 2f, (bitmap.getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        return bitmap;
    }
}
