/*
 * Paints a checkerboard. Builder collects the two colours and the square size, and build passes
 * them to the private constructor as final fields. draw walks the bounds row by row from the
 * top-left corner and picks each square's colour from whether row plus column is even. Squares at
 * the right and bottom edges are cut to fit the bounds. Alpha and colour filters are applied to
 * the single shared Paint.
 */
package com.privevan.morningkisses.editor.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Squares of size pixels in two alternating colours, the "transparent" background behind the
 * editor's work space and the sticker preview.
 */
public class CheckerboardDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final int colorOdd;
    private final int colorEven;
    private final int size;

    private CheckerboardDrawable(Builder builder) {
        colorOdd = builder.colorOdd;
        colorEven = builder.colorEven;
        size = builder.size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // size must be positive; with 0, x and y never advance. Counting starts at bounds.top and
        // bounds.left, so the pattern follows the bounds rather than the canvas origin.
        for (int y = bounds.top, row = 0; y < bounds.bottom; y += size, row++) {
            for (int x = bounds.left, column = 0; x < bounds.right; x += size, column++) {
                // For example, row 0 column 0 gets colorEven, row 0 column 1 gets colorOdd, and
                // row 1 column 0 gets colorOdd again.
                paint.setColor((row + column) % 2 == 0 ? colorEven : colorOdd);
                // Math.min trims the last square in each direction. With size 30 and a width of
                // 100, the fourth column is only 10 pixels wide.
                canvas.drawRect(x, y, Math.min(x + size, bounds.right), Math.min(y + size, bounds.bottom), paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because either colour or the alpha set on the paint may be partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int colorOdd;
        private int colorEven;
        private int size;

        public Builder colorOdd(int color) {
            colorOdd = color;
            return this;
        }

        public Builder colorEven(int color) {
            colorEven = color;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public CheckerboardDrawable build() {
            return new CheckerboardDrawable(this);
        }
    }
}
