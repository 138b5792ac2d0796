package com.privevan.morningkisses.editor.util;

import android.graphics.RectF;

/**
 * Helpers for the sticker views' help box, handles and hit areas.
 */
public class RectUtil {

    /**
     * Moves the rectangle's centre by rotating it rotateAngle degrees about (center_x, center_y),
     * in the same direction as Canvas.rotate. The size stays the same.
     */
    public static void rotateRect(RectF rect, float center_x, float center_y, float rotateAngle) {
        float x = rect.centerX();
        float y = rect.centerY();
        float sinA = (float) Math.sin(Math.toRadians(rotateAngle));
        float cosA = (float) Math.cos(Math.toRadians(rotateAngle));
        float newX = center_x + (x - center_x) * cosA - (y - center_y) * sinA;
        float newY = center_y + (y - center_y) * cosA + (x - center_x) * sinA;
        rect.offset(newX - x, newY - y);
    }

    /**
     * Scales the rectangle about its centre.
     */
    public static void scaleRect(RectF rect, float scale) {
        float dx = (rect.width() * scale - rect.width()) / 2;
        float dy = (rect.height() * scale - rect.height()) / 2;
        rect.set(rect.left - dx, rect.top - dy, rect.right + dx, rect.bottom + dy);
    }
}
