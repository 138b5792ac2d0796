/*
 * Describes one styled text layer: its string, font, color, position, rotation, scale, threshold,
 * shadow, line spacing, width, alignment, highlight and stroke. Each property is mapped through
 * @PropertyName to a short key for Firebase Realtime Database reads and writes, with the
 * annotation on the field and both accessors so the two directions agree. No constructor is
 * declared, so the implicit no-argument one is what the database uses. Every setter stores its
 * value without range or null checks.
 */
package com.privevan.morningkisses.editor.Model;

import android.graphics.Paint;

import com.google.firebase.database.PropertyName;

public class TextDesignModel {


    /**
     * Colors here and in ShadowColor, Highlight and StrockColor are plain ints stored as given.
     */
    @PropertyName("COR")
    private int color;
    @PropertyName("TXT")
    private String Text;
    @PropertyName("F")
    private String Font;
    /**
     * Uses the same x, y, Th, RA and S keys as StickerDesignModel, so both kinds of layer store
     * placement the same way.
     */
    @PropertyName("x")
    private int Postion_x;
    @PropertyName("y")
    private int Postion_y;
    @PropertyName("Th")
    private float Threshold;
    @PropertyName("RA")
    private float RotateAngle;
    @PropertyName("S")
    private float Scale;
    /**
     * The four shadow values use the keys sS, sW, sH and sCOR; case matters, so sS is a different
     * key from the layer's own S scale.
     */
    @PropertyName("sS")
    private float ShadowSize;
    @PropertyName("sW")
    private float ShadowWidth;
    @PropertyName("sH")
    private float ShadowHight;
    @PropertyName("sCOR")
    private int ShadowColor;
    @PropertyName("sM")
    private float SpacingMultiplier;
    /**
     * The key TXTw is separate from TXT, so the width and the text are read independently.
     */
    @PropertyName("TXTw")
    private int TextWidth;
    /**
     * Firebase stores an enum by its constant name, so this is written as LEFT, CENTER or RIGHT,
     * and reading back expects one of those names. It stays null when the key is absent.
     */
    @PropertyName("Aln")
    private Paint.Align Align;
    /**
     * The highlight is described by three keys: HL for its color, HLs for its size and Hr for its
     * rounding.
     */
    @PropertyName("HL")
    private int Highlight;
    /**
     * The stroke uses St for its width and StC for its color; both default to zero when missing
     * from stored data.
     */
    @PropertyName("St")
    private float Strock;
    @PropertyName("StC")
    private int StrockColor;
    @PropertyName("HLs")
    private float HighlightSize;
    @PropertyName("Hr")
    private float HighlightRound;

    @PropertyName("HLs")
    public float getHighlightSize() {
        return HighlightSize;
    }

    @PropertyName("HLs")
    public void setHighlightSize(float highlightSize) {
        HighlightSize = highlightSize;
    }

    @PropertyName("Hr")
    public float getHighlightRound() {
        return HighlightRound;
    }

    @PropertyName("Hr")
    public void setHighlightRound(float highlightRound) {
        HighlightRound = highlightRound;
    }

    @PropertyName("StC")
    public int getStrockColor() {
        return StrockColor;
    }

    @PropertyName("StC")
    public void setStrockColor(int strockColor) {
        StrockColor = strockColor;
    }

    @PropertyName("St")
    public float getStrock() {
        return Strock;
    }

    @PropertyName("St")
    public void setStrock(float strock) {
        Strock = strock;
    }

    @PropertyName("HL")
    public int getHighlight() {
        return Highlight;
    }

    @PropertyName("HL")
    public void setHighlight(int highlight) {
        Highlight = highlight;
    }

    @PropertyName("Aln")
    public Paint.Align getAlign() {
        return Align;
    }

    @PropertyName("Aln")
    public void setAlign(Paint.Align align) {
        Align = align;
    }

    @PropertyName("Th")
    public float getThreshold() {
        return Threshold;
    }

    @PropertyName("Th")
    public void setThreshold(float threshold) {
        Threshold = threshold;
    }

    @PropertyName("F")
    public String getFont() {
        return Font;
    }

    @PropertyName("F")
    public void setFont(String font) {
        Font = font;
    }

    @PropertyName("TXT")
    public String getText() {
        return Text;
    }

    @PropertyName("TXT")
    public void setText(String text) {
        this.Text = text;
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

    @PropertyName("sS")
    public float getShadowSize() {
        return ShadowSize;
    }

    @PropertyName("sS")
    public void setShadowSize(float shadowSize) {
        ShadowSize = shadowSize;
    }

    @PropertyName("sW")
    public float getShadowWidth() {
        return ShadowWidth;
    }

    @PropertyName("sW")
    public void setShadowWidth(float shadowWidth) {
        ShadowWidth = shadowWidth;
    }

    @PropertyName("sH")
    public float getShadowHight() {
        return ShadowHight;
    }

    @PropertyName("sH")
    public void setShadowHight(float shadowHight) {
        ShadowHight = shadowHight;
    }

    @PropertyName("sCOR")
    public int getShadowColor() {
        return ShadowColor;
    }

    @PropertyName("sCOR")
    public void setShadowColor(int shadowColor) {
        ShadowColor = shadowColor;
    }

    @PropertyName("sM")
    public float getSpacingMultiplier() {
        return SpacingMultiplier;
    }

    @PropertyName("sM")
    public void setSpacingMultiplier(float spacingMultiplier) {
        SpacingMultiplier = spacingMultiplier;
    }

    @PropertyName("TXTw")
    public int getTextWidth() {
        return TextWidth;
    }

    @PropertyName("TXTw")
    public void setTextWidth(int textWidth) {
        TextWidth = textWidth;
    }

    @PropertyName("COR")
    public int getColor() {
        return color;
    }

    @PropertyName("COR")
    public void setColor(int color) {
        this.color = color;
    }
}
