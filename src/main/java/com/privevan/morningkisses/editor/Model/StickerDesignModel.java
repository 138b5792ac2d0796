/*
 * Describes how one sticker is laid out: position, rotation angle, scale, two flip flags, a
 * threshold, the sticker's URL and a type string. Each property is mapped through @PropertyName to
 * a short key for Firebase Realtime Database reads and writes. With no constructor declared, the
 * implicit no-argument one lets the database build instances, and primitive fields default to zero
 * or false when their key is absent.
 */
package com.privevan.morningkisses.editor.Model;

import com.google.firebase.database.PropertyName;

public class StickerDesignModel {
    /**
     * Position is kept as whole numbers, so a caller holding a float coordinate has to convert it
     * before calling the setter.
     */
    @PropertyName("x")
    private int Postion_x;
    @PropertyName("y")
    private int Postion_y;
    /**
     * The keys x, y, RA, S and Th are the same ones TextDesignModel uses, so placement reads back
     * under the same names for text and stickers.
     */
    @PropertyName("RA")
    private float RotateAngle;
    @PropertyName("S")
    private float Scale;
    @PropertyName("fH")
    private boolean flipHorizonal;
    @PropertyName("fV")
    private boolean flipVertical;
    @PropertyName("Th")
    private float Threshold;
    /**
     * The key is SUl, with a lowercase l; keys are case-sensitive, so stored data spelled any
     * other way will not fill this field.
     */
    @PropertyName("SUl")
    private String StickerUrl;
    @PropertyName("T")
    private String Type;

    @PropertyName("T")
    public String getType() {
        return Type;
    }

    @PropertyName("T")
    public void setType(String type) {
        Type = type;
    }

    @PropertyName("fV")
    public boolean isFlipVertical() {
        return flipVertical;
    }

    @PropertyName("fV")
    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    @PropertyName("fH")
    public boolean isFlipHorizonal() {
        return flipHorizonal;
    }

    @PropertyName("fH")
    public void setFlipHorizonal(boolean flipHorizonal) {
        this.flipHorizonal = flipHorizonal;
    }

    @PropertyName("SUl")
    public String getStickerUrl() {
        return StickerUrl;
    }

    @PropertyName("SUl")
    public void setStickerUrl(String stickerUrl) {
        StickerUrl = stickerUrl;
    }

    @PropertyName("RA")
    public float getRotateAngle() {
        return RotateAngle;
    }

    @PropertyName("RA")
    public void setRotateAngle(float rotateAngle) {
        RotateAngle = rotateAngle;
    }

    @PropertyName("S")
    public float getScale() {
        return Scale;
    }

    @PropertyName("S")
    public void setScale(float scale) {
        Scale = scale;
    }

    @PropertyName("Th")
    public float getThreshold() {
        return Threshold;
    }

    @PropertyName("Th")
    public void setThreshold(float threshold) {
        Threshold = threshold;
    }

    @PropertyName("x")
    public int getPostion_x() {
        return Postion_x;
    }

    @PropertyName("x")
    public void setPostion_x(int postion_x) {
        Postion_x = postion_x;
    }

    @PropertyName("y")
    public int getPostion_y() {
        return Postion_y;
    }

    @PropertyName("y")
    public void setPostion_y(int postion_y) {
        Postion_y = postion_y;
    }
}
