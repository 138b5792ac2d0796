/*
 * Draws an editable text sticker. The text is wrapped with a StaticLayout, centered on the canvas,
 * shifted by a drag offset, then scaled and rotated about its help box, with an optional rounded
 * highlight, outline and drop shadow. While selected, a rounded help box and four icons (delete,
 * rotate-and-scale, line spacing, wrap width) are drawn around it. Each draw recomputes the text
 * rectangle, help box and icon rectangles, and onTouchEvent hit-tests those same rectangles to
 * choose a drag mode whose deltas change the fields the next draw reads. onMeasure runs resetView
 * once, and a listener must be set before the first draw because drawing and deletion call it
 * directly.
 */
package com.privevan.morningkisses.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.editor.Model.TextDesignModel;
import com.privevan.morningkisses.editor.ShareEditActivity;
import com.privevan.morningkisses.editor.util.RectUtil;

/**
 * Can be created empty or from a saved TextDesignModel, and its getters expose the same properties
 * that the model constructor restores.
 */
public class TextStickerView extends View {
    /**
     * Multiplied by the display density in initView, so on a density-3 screen the text is 16 * 3 =
     * 48 px.
     */
    public static final float TEXT_SIZE_DEFAULT = 16F;
    /**
     * these bitmap for some control icons
     */
    private Bitmap mDeleteBitmap, mRotateBitmap, mLineSpaceingBitmap, mLineWidthBitmap;
    public static final int	hPADDING	= 10;
    public static final int		vPADDING	= 10;
    /**
     * ARGB fill of the rounded background behind the text, drawn only while isHighlight is set.
     */
    private int Highlight = 0xFFFFFF00;
    private float HighlightSize = 0;
    private float HighlightRound = 0;
    /**
     * Density that was stored in the model this sticker was restored from; stays 0 for a sticker
     * built without a model.
     */
    private float mThreshold = 0;
    /**
     * Outline stroke width in pixels, used by the stroke pass in drawText.
     */
    private float mStrock = 0;
    private int mStrockColor = 0xFF000000;
    private String Font = "Roboto Regular.ttf";
    /**
     * these rectangle for design control icons  (position , bounds)
     */
    private Rect mDeleteRect, mRotateRect, mLineSpaceingRect, mLineWidthRect;

    /**
     * destination rectangles of the control icons, placed around the help box
     */
    private RectF mDeleteDstRect, mRotateDstRect, mLineSpaceingDstRect, mLineWidthDstRect;

    private TextPaint mPaint;
    private String mText;

    private Paint debugPaint, mHelpPaint;

    private Rect mTextRect;
    private RectF mHelpBoxRect;

    /**
     * Drag mode chosen on touch-down and reset to IDLE_MODE on up, cancel or delete; its initial 0
     * matches no mode, so move events do nothing until a down has chosen one.
     */
    private int mCurrentMode;
    private static final int IDLE_MODE = 2;
    private static final int MOVE_MODE = 3;
    private static final int ROTATE_MODE = 4;
    private static final int DELETE_MODE = 5;
    private static final int TEXT_LINE_Spaceing_MODE = 6;
    private static final int TEXT_LINE_WIDTH_MODE = 7;

    /**
     * Starting offset of the text from the canvas center, read only by resetView and cleared to
     * zero after every drawText.
     */
    private int postion_x = 0;
    private int postion_y = 0;
    /**
     * Set to postion_x + width in resetView and advanced by move drags; drawText subtracts width
     * again, so the resulting offset is postion_x plus the total drag.
     */
    private int layout_x = 0;
    private int layout_y = 0 ;

    /**
     * Previous touch point, used to turn each move event into a dx/dy delta.
     */
    private float last_x = 0;
    private float last_y = 0;
    private float mRotateAngle = 0;
    /**
     * Accumulated scale applied about the help-box center; changed only by rotate drags and
     * setScale.
     */
    private float mScale = 1f;

    private float shadowSize=2;// 影子大小
    private float shadowWidth=5; // 影子宽度
    private float shadowHight=5;// 影子高度
    private int ShadowColor = 0xffff0000; //影子颜色
    /**
     * Line spacing multiplier passed to every StaticLayout; line-spacing drags keep it at 0 or
     * above.
     */
    private float spacingMultiplier=1f;
    private Paint.Align Align = Paint.Align.CENTER;
    /**
     * Display density, read in a field initializer that runs after the View constructor, so
     * resources are available; it converts the default text size and icon size to pixels and
     * rescales model positions.
     */
    public float Threshold = getResources().getDisplayMetrics().density;
    /**
     * Wrap width in pixels for every StaticLayout; resetView replaces it on the first measure, and
     * width drags keep it at 100 or more.
     */
    private int textWidth = 500;
    /**
     * Wrap width restored from a model after density rescaling; 0 makes resetView compute a width
     * from the text instead.
     */
    private int mTextWidth = 0;
    /**
     * Measured width and height minus a margin of 40 * (int)density, set in resetView; width also
     * caps the computed wrap width.
     */
    private int width = 0;
    private int hight = 0;

    private OnTextViewListener mOnClick;
    private boolean isInitLayout = true;
    public boolean isShowHelpBox = true;
    public boolean isHighlight = false;
    public boolean isShadow = false;
    /**
     * Last state reported through clickTextView; it starts true, so a sticker whose box is hidden
     * reports false on its first draw, and after that a report is sent only when the state
     * changes.
     */
    private boolean isTouched = true;
    private Boolean isDelete = false;

    public String getFont() {
        return Font;
    }

    /**
     * Has effect only when resetView next runs, which onMeasure does once, on the first measure.
     */
    public void setPostion_x(int _postion_x) {
        postion_x = _postion_x;
    }

    public void setPostion_y(int _postion_y) {
        postion_y = _postion_y;
    }

    public float getThreshold() {
        return  Threshold;
    }

    public void setThreshold(float threshold) {
       Threshold = threshold;
    }

    /**
     * Returns the drawing offset x set in drawText rather than postion_x, since drawText clears
     * postion_x after each draw.
     */
    public int getPostion_x() {
        return x;
    }

    public int getPostion_y() {
        return y;
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public float getShadowWidth() {
        return shadowWidth;
    }

    public float getShadowHight() {
        return shadowHight;
    }

    public int getShadowColor() {
        return ShadowColor;
    }

    public float getSpacingMultiplier() {
        return spacingMultiplier;
    }

    public int getTextWidth() {
        return textWidth;
    }

    /**
     * A value set before the first measure is replaced by resetView.
     */
    public void setTextWidth(int _textWidth) {
        textWidth = _textWidth;
        invalidate();
    }

    public float getmStrock() {
        return mStrock;
    }

    public void setmStrock(float _mStrock) {
        mStrock = _mStrock;
        invalidate();
    }

    public int getmStrockColor() {
        return mStrockColor;
    }

    public void setmStrockColor(int _mStrockColor) {
        mStrockColor = _mStrockColor;
        invalidate();
    }

    public float getHighlightSize() {
        return HighlightSize;
    }

    /**
     * Setting a size also turns the highlight on; the same happens in setHighlightRound.
     */
    public void setHighlightSize(float _HighlightSize) {
        HighlightSize = _HighlightSize;
        isHighlight = true;

        invalidate();
    }

    public float getHighlightRound() {
        return HighlightRound;
    }

    public void setHighlightRound(float _HighlightRound) {
        HighlightRound = _HighlightRound;
        isHighlight = true;

        invalidate();
    }

    public TextStickerView(Context context) {
        super(context);
        initView(context);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Restores a sticker from a saved model, rescaling pixel values by the ratio between this
     * screen's density and the saved density.
     */
    public TextStickerView(Context context, TextDesignModel model) {
        super(context);
        initView(context);
        mText = model.getText();
        mRotateAngle = model.getRotateAngle();
        // A sticker saved at density 2 with x = 100 comes back at density 3 as 100 * (3 / 2) =
        // 150.
        postion_x = (int)(model.getPostion_x()*(Threshold/model.getThreshold()));
        postion_y = (int)(model.getPostion_y()*(Threshold/model.getThreshold()));
        mTextWidth = (int)(model.getTextWidth()*(Threshold/model.getThreshold()));
        mScale = model.getScale();
        // A zero shadow color means no shadow was saved, so the defaults stay and isShadow stays
        // false; stroke color and highlight follow the same zero rule.
        if(model.getShadowColor() !=0) {
            ShadowColor = model.getShadowColor();
            shadowSize = model.getShadowSize();
            shadowWidth = model.getShadowWidth();
            shadowHight = model.getShadowHight();
            isShadow = true;
        }
        mStrock = model.getStrock();
        if(model.getStrockColor() !=0)
            mStrockColor  =  model.getStrockColor();
        spacingMultiplier = model.getSpacingMultiplier();
        mThreshold = model.getThreshold();
        if(model.getFont() !=null){
            Font = model.getFont();
            // Fonts are loaded by name from the app assets under the fonts folder.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + Font);
            setTextFont(font, Font);
        }
        setTextColor(model.getColor());
        // Restored stickers start unselected, so the first draw reports false to the listener.
        isShowHelpBox = false;
        Align =model.getAlign() != null?model.getAlign(): Paint.Align.CENTER;
        if(model.getHighlight()  !=0) {
            Highlight = model.getHighlight();
            HighlightRound = model.getHighlightRound();
            HighlightSize = model.getHighlightSize();
            isHighlight = true;
        }

        invalidate();
    }


    /**
     * Runs from every constructor; it decodes the four icon bitmaps and sets up the text and
     * help-box paints.
     */
    private void initView(Context context) {
        int pading =10;
        setPadding(pading,pading,pading,pading);

        debugPaint = new Paint();
        debugPaint.setColor(Color.parseColor("#66ff0000"));

        mDeleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_gall_delete);
        mRotateBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_gall_rotate_size);
        mLineSpaceingBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_gall_vertical_scale);
        mLineWidthBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_gall_horizontal_scale);
        mDeleteRect = new Rect(0, 0, mDeleteBitmap.getWidth(), mDeleteBitmap.getHeight());
        mRotateRect = new Rect(0, 0, mRotateBitmap.getWidth(), mRotateBitmap.getHeight());
        mLineSpaceingRect = new Rect(0, 0, mLineSpaceingBitmap.getWidth(), mLineSpaceingBitmap.getHeight());
        mLineWidthRect = new Rect(0, 0, mLineWidthBitmap.getWidth(), mLineWidthBitmap.getHeight());


        // Shift binds looser than multiplication, so each icon side is ((int)Threshold * 15) << 1
        // = 30 * (int)density; density 2.75 truncates to 2 and gives 60 px.
        mDeleteDstRect = new RectF(0, 0, (int)Threshold*15 << 1, (int)Threshold*15 << 1);
        mRotateDstRect = new RectF(0, 0, (int)Threshold*15 << 1, (int)Threshold*15 << 1);
        mLineSpaceingDstRect = new RectF(0, 0, (int)Threshold*15 << 1, (int)Threshold*15 << 1);
        mLineWidthDstRect = new RectF(0, 0, (int)Threshold*15 << 1, (int)Threshold*15 << 1);

        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFFFFFFF);
        // Stroke width 4 and the blue color apply to the help-box outline only.
        mPaint.setTextSize(TEXT_SIZE_DEFAULT * Threshold);
        mPaint.setAntiAlias(true);
        mTextRect = new Rect();
        mHelpBoxRect = new RectF();
        mHelpPaint = new Paint();
        mHelpPaint.setColor(0xFF0000FF);
        mHelpPaint.setStyle(Paint.Style.STROKE);
        mHelpPaint.setAntiAlias(true);
        mHelpPaint.setStrokeWidth(4);
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public int getTextColor() {
        return mPaint.getColor();
    }

    /**
     * The name is stored separately from the typeface so getFont can report which asset is in use.
     */
    public void setTextFont(Typeface font ,String fontname) {
        mPaint.setTypeface(font);
        Font = fontname;
        invalidate();
    }
    /**
     * The paint alignment here works together with the xPos shift in drawText, which moves the
     * drawing origin to where each line should be anchored.
     */
    public void setTextAlign(Paint.Align Align) {
        this.Align = Align;
        mPaint.setTextAlign(this.Align);
        invalidate();

    }


    public Paint.Align getTextAlign() {
        return Align;
    }

    // 设置影子大小
    public void setShadowSize(float _shadowSize) {
        // Each shadow setter switches isShadow on; none of them switches it off.
        this.shadowSize = _shadowSize;
        isShadow = true;
        invalidate();
    }

    // 设置影子高度
    public void setHightShadowSize(float _shadowHight) {
        this.shadowHight = _shadowHight;
        isShadow = true;
        invalidate();
    }

    // 设置影子宽度
    public void setWidthShadowSize(float _shadowWidth) {
        this.shadowWidth = _shadowWidth;
        isShadow = true;
        invalidate();
    }

    // 设置影子颜色
    public void SetShadowColor(int _ShadowColor) {
        this.ShadowColor = _ShadowColor;
        isShadow = true;
        invalidate();
    }


    public int getHighlight() {
        return Highlight;
    }

    /**
     * Unlike the size and round setters, this one lets the caller turn the highlight off.
     */
    public void SetHighlight(boolean _isHighlight, int _Highlight) {
        this.Highlight = _Highlight;
        this.isHighlight = _isHighlight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resetView needs the measured size, so it runs on the first measure only; later measures
        // keep the current wrap width and offsets.
        if (isInitLayout) {
            isInitLayout = false;
            resetView();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn for a null or empty text, and the help box and icon rectangles keep
        // their previous positions.
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        drawContent(canvas);

    }

    /**
     * The text must be drawn first, because drawText rebuilds mHelpBoxRect, which the icon
     * positions below depend on.
     */
    private void drawContent(Canvas canvas) {
        drawText(canvas);

        // Half the icon size; offsetting by it puts each icon's center on its anchor point, for
        // example a 60 px icon moves back 30 px.
        float padding = (int) mDeleteDstRect.width() >> 1;
        mDeleteDstRect.offsetTo(mHelpBoxRect.left - padding, mHelpBoxRect.top - padding);
        mRotateDstRect.offsetTo(mHelpBoxRect.right - padding, mHelpBoxRect.bottom - padding);
        mLineSpaceingDstRect.offsetTo(mHelpBoxRect.centerX() - padding, mHelpBoxRect.top - padding);
        mLineWidthDstRect.offsetTo(mHelpBoxRect.right - padding, mHelpBoxRect.centerY() - padding);

        // The icons are rotated with the sticker about the help-box center so the hit tests in
        // onTouchEvent match what the user sees.
        RectUtil.rotateRect(mDeleteDstRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), mRotateAngle);
        RectUtil.rotateRect(mRotateDstRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), mRotateAngle);
        RectUtil.rotateRect(mLineSpaceingDstRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), mRotateAngle);
        RectUtil.rotateRect(mLineWidthDstRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), mRotateAngle);

        // Icon rectangles are still placed while hidden, so the touch tests against them keep
        // working.
        if(!isShowHelpBox) {
            if(isTouched){
                mOnClick.clickTextView(this,false);
            }
            isTouched = false;
            isDelete = false;
            return;
        }

        // Only the box outline is drawn under the rotation; the icon rectangles were already
        // rotated, so the icons stay upright.
        canvas.save();
        canvas.rotate(mRotateAngle, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
        canvas.drawRoundRect(mHelpBoxRect, 10f, 10f, mHelpPaint);
        canvas.restore();

        canvas.drawBitmap(mDeleteBitmap, mDeleteRect, mDeleteDstRect, null);
        canvas.drawBitmap(mRotateBitmap, mRotateRect, mRotateDstRect, null);
        canvas.drawBitmap(mLineSpaceingBitmap, mLineSpaceingRect, mLineSpaceingDstRect, null);
        canvas.drawBitmap(mLineWidthBitmap, mLineWidthRect, mLineWidthDstRect, null);

        // Reports selection once, on the draw where the box changes from hidden to shown.
        if(!isTouched) {
            mOnClick.clickTextView(this,true);
        }

        isTouched = true;
        isDelete = false;

    }


    private void drawText(Canvas canvas) {
        drawText(canvas,layout_x,layout_y,mScale,mRotateAngle);
    }

        /**
         * Also callable with any canvas, position, scale and angle, but each call overwrites the
         * shared mTextRect, mHelpBoxRect, x and y and clears postion_x and postion_y.
         */
        public void drawText(final Canvas canvas,int layout_x,int layout_y,float scale,float rotateAngle) {
        if (TextUtils.isEmpty(mText)) {
            return;
        }

            mPaint.setTextAlign(Align);
            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            // Text with any right-to-left character is laid out with the opposite alignment.
            if (containsRtlChar(mText)){
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
            }

            // This layout draws the fill, and its size defines the text rectangle.
            StaticLayout layout = new StaticLayout(mText, mPaint, textWidth, alignment, spacingMultiplier,0.0f, false);
           int Layout_width = layout.getWidth();
           // Multiplying and dividing by the same width leaves this equal to the layout height.
           int  Layout_hight = (Layout_width * layout.getHeight())/ layout.getWidth();

           // Centers the layout on the canvas: a 1080 px canvas and a 500 px layout give a left
           // edge of 540 - 250 = 290; if either width is zero, the left edge is set to the canvas
           // width instead.
           if((Layout_width * canvas.getWidth())>0)
               Layout_width = (canvas.getWidth()>>1) - (Layout_width>>1);
           else
               Layout_width = canvas.getWidth();
           if((Layout_hight * canvas.getHeight())>0)
               Layout_hight = (canvas.getHeight()>>1) - (Layout_hight>>1);
           else
               Layout_hight = canvas.getHeight();

           mTextRect.set(Layout_width, Layout_hight,  (Layout_width+layout.getWidth()),  (Layout_hight+layout.getHeight()));
           // Subtracting the margin that resetView added to layout_x leaves postion_x plus the
           // total drag.
           x = layout_x - width;
           y = layout_y - hight;
          mTextRect.offset(x,y);

          int extraSpace = 10;

          // The help box is the text rectangle grown by 10 px on each side, then scaled about its
          // own center so it follows the canvas scaling applied below.
          mHelpBoxRect.set(
                  mTextRect.left - extraSpace,
                  mTextRect.top - extraSpace,
                  mTextRect.right + extraSpace,
                  mTextRect.bottom + extraSpace);
          RectUtil.scaleRect(mHelpBoxRect,scale);

        canvas.save();
        // Scaling and rotating about the same center as the help box keeps the text inside the box
        // the user drags.
        canvas.scale(scale, scale,mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
        canvas.rotate(rotateAngle, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
        // The highlight is drawn before the text so it sits behind it, inside the same scale and
        // rotation.
        if(isHighlight)
            DrawBackground(canvas,Highlight, HighlightSize,HighlightRound);
        // With CENTER alignment the paint draws each line centered on the origin, so the origin
        // moves to mid-width; with RIGHT it moves to the right edge.
        int xPos = mTextRect.left;

        if(getTextAlign().equals(Paint.Align.CENTER))
            xPos += ((int)(mTextRect.width()/2));
        else if(getTextAlign().equals(Paint.Align.RIGHT))
            xPos += (int)(mTextRect.width());
        canvas.translate(xPos, mTextRect.top);

            // outline pass, drawn even when the stroke width is 0 (hairline)
            TextPaint strokePaint = new TextPaint();
            // Copying mPaint keeps typeface, size and alignment, so the outline lays out line by
            // line exactly like the fill it surrounds.
            strokePaint.set(mPaint);
            strokePaint.setDither(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(mStrock);
            strokePaint.setColor(mStrockColor);
            StaticLayout staticLayout = new StaticLayout(mText, strokePaint, textWidth, alignment, spacingMultiplier, 0f, false);
            // The shadow pass draws first, then the outline, then the fill on top.
            if(isShadow) {
                TextPaint shadowPaint = new TextPaint();
                shadowPaint.set(mPaint);
                shadowPaint.setShadowLayer(shadowSize, shadowWidth, shadowHight, ShadowColor);
                StaticLayout shadowLayout = new StaticLayout(mText, shadowPaint, textWidth, alignment, spacingMultiplier,0.0f, false);
                shadowLayout.draw(canvas);
            }
            staticLayout.draw(canvas);
            layout.draw(canvas);

        canvas.restore();
        // Clearing the starting offset here leaves it to resetView to apply it just once.
        postion_x = 0;
        postion_y = 0;

    }
    /**
     * Walks the string by char index and returns true at the first code point with any of the four
     * right-to-left directionality classes.
     */
    public static boolean containsRtlChar(String text) {
        for (int index = 0,length=text.length();index < length;index++) {
            byte directionality = Character.getDirectionality(text.codePointAt(index));
            if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                    || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                    || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills a rounded rectangle around mTextRect grown by HighlightSize on each side, with corner
     * radius HighlightRound; it uses whatever transform the canvas already has.
     */
    public void DrawBackground(final Canvas canvas,int Highlight,float HighlightSize,float HighlightRound){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(mTextRect.left-HighlightSize,mTextRect.top-HighlightSize,mTextRect.right+HighlightSize,mTextRect.bottom+HighlightSize);
        paint.setColor(Highlight);
        canvas.drawRoundRect(rect,HighlightRound,HighlightRound,paint);
    }


    /**
     * Adds up getLeft from this view through each ancestor until reaching the child of the root
     * view; getRelativeTop does the same for top offsets.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }


    private int x, y; // Offset applied to mTextRect when drawing

    /*
        Here is a method to calculate the size of the text, in this case the height:
     */

    private float getTextHeight(String text, Paint paint) {
        // Height of the tight glyph bounds of the text for the given paint, not the line height.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Measures with a new Paint at the given size, so the default typeface is used rather than the
     * sticker's font; the height variant below works the same way.
     */
    private int calculateWidthFromFontSize(String text, int fontSize) {
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(fontSize);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return (int) Math.ceil(bounds.width());
    }

    private int calculateHeightFromFontSize(String text, int fontSize) {
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(fontSize);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return (int) Math.ceil(bounds.height());
    }


    /**
     * Callbacks from this view: clickDelete comes before removal, and clickTextView reports when
     * the help box is shown (true) or hidden (false).
     */
    public interface OnTextViewListener {

        public void clickDelete(TextStickerView _textStickerView,Boolean _isDelete);
        public void clickTextView(TextStickerView  _textStickerView,Boolean _isTouch);

    }

    @Override
    public boolean performClick() {
        // Returns true whatever the superclass result is.
        super.performClick();
        return true;
    }

    /**
     * Touch-down picks a mode by testing the icon and box rectangles from the last draw; move
     * events apply deltas for that mode, and up or cancel return to idle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Keeps the superclass result unless a branch below claims the gesture.
        boolean handled = super.onTouchEvent(event);

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch(action) {
            // Order matters: the icons overlap the box edges, so testing the box first would turn
            // icon presses into moves.
            case MotionEvent.ACTION_DOWN:
                // Icons are tested before the box because they overlap its edges. The delete icon
                // counts only while it is shown.
                if (isShowHelpBox && mDeleteDstRect.contains(x, y)) {
                    isShowHelpBox = true;
                    isDelete = true;
                    mCurrentMode = DELETE_MODE;
                } else if (mRotateDstRect.contains(x, y)) {
                    isShowHelpBox = true;
                    isDelete = false;
                    mCurrentMode = ROTATE_MODE;
                    // Rotation tracks from the icon center, not the raw touch point, because
                    // updateRotateAndScale adds each delta to the icon center.
                    last_x = mRotateDstRect.centerX();
                    last_y = mRotateDstRect.centerY();
                    handled = true;
                } else if (mLineSpaceingDstRect.contains(x, y)) {
                    isShowHelpBox = true;
                    isDelete = false;
                    mCurrentMode = TEXT_LINE_Spaceing_MODE;
                    last_x = x;
                    last_y = y;
                    handled = true;
                } else if (mLineWidthDstRect.contains(x, y)) {
                    isShowHelpBox = true;
                    isDelete =  false;
                    mCurrentMode = TEXT_LINE_WIDTH_MODE;
                    last_x = x;
                    last_y = y;
                    handled = true;
                } else if (mHelpBoxRect.contains(x, y)) {
                    isShowHelpBox = true;
                    isDelete =  false;
                    mCurrentMode = MOVE_MODE;
                    last_x = x;
                    last_y = y;
                    // Puts this sticker above its siblings in the parent's drawing order.
                    bringToFront();
                    // Stores this view in the static ShareEditActivity.dTextView field.
                    ShareEditActivity.dTextView = this;
                    handled = true;
                } else {
                    // A touch outside every rectangle hides the box, and the next draw reports
                    // false to the listener.
                    isShowHelpBox = false;
                    invalidate();
                }
                // Deletion happens at once on touch-down, and the parent must be a ViewGroup.
                if(mCurrentMode == DELETE_MODE ){
                    // The listener is told before the view leaves its parent.
                    mCurrentMode = IDLE_MODE;
                    mOnClick.clickDelete(this,isDelete);
                    ((ViewGroup)getParent()).removeView(this);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Each branch applies the delta since the last event and then stores the current
                // point, so deltas never add up twice.
                if(mCurrentMode == MOVE_MODE ) {
                    mCurrentMode = MOVE_MODE;
                    float dx = x - last_x;
                    float dy = y - last_y;
                    // Compound assignment narrows to int, so any fractional part of each delta is
                    // dropped.
                    layout_x += dx;
                    layout_y += dy;
                    updatePos(dx, dy);
                    invalidate();
                    last_x = x;
                    last_y = y;
                }
                else if(mCurrentMode == TEXT_LINE_Spaceing_MODE ) {
                    mCurrentMode = TEXT_LINE_Spaceing_MODE;
                    float dy = y - last_y;
                    updateTextSpaceLine( dy);
                    invalidate();
                    last_x = x;
                    last_y = y;
                }
                else if(mCurrentMode == TEXT_LINE_WIDTH_MODE ) {
                    mCurrentMode = TEXT_LINE_WIDTH_MODE;
                    float dx = x - last_x;
                    updateTextWidthLine( dx);
                    invalidate();
                    last_x = x;
                    last_y = y;
                }
                else if(mCurrentMode == ROTATE_MODE ) {
                    mCurrentMode = ROTATE_MODE;
                    float dx = x - last_x;
                    float dy = y - last_y;
                    updateRotateAndScale(dx, dy);
                    invalidate();
                    last_x = x;
                    last_y = y;
                }
                // Move events are claimed whatever the mode, so the parent does not take the
                // gesture mid-drag.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up returns false even after a handled drag, since handled is reset after
                // performClick.
                performClick();
                mCurrentMode = IDLE_MODE;
                handled = false;
                break;

            default:
                    break;
        }
        return handled;
    }

    /**
     * Moves the help box with the finger so hit tests follow it before drawText rebuilds the box
     * from layout_x and layout_y.
     */
    public void updatePos(float dx, float dy) {
        mHelpBoxRect.offset(dx, dy);
    }

    public void updateTextSpaceLine( float dy) {
        // Dragging up widens the spacing: dy = -50 adds 0.5; a result of zero or below is held at
        // 0.
        spacingMultiplier = spacingMultiplier - (dy/100f) > 0? spacingMultiplier - (dy/100f): 0;
    }


    public void updateTextWidthLine( float dx) {
        // Widens or narrows the wrap width by the horizontal drag: 150 with dx = -80 would give
        // 70, so it is held at 100.
        textWidth = textWidth + (int)dx > 100? textWidth + (int)dx: 100;
    }

    /**
     * Update scale and rotation from a drag of the rotate icon
     * <p/>
     * [If the scaled help box would be narrower than 70px, the scale is rejected and nothing changes]
     *
     * @param dx touch move delta x
     * @param dy touch move delta y
     */
    public void updateRotateAndScale(float dx, float dy) {

        // The rotate icon's center is the previous point, and the current point is that center
        // plus the drag delta.
        float previousX = mRotateDstRect.centerX();
        float previousY = mRotateDstRect.centerY();

        float cx = mHelpBoxRect.centerX();
        float cy = mHelpBoxRect.centerY();

        // Distances from the help-box center before and after the drag; their ratio is the scale
        // step, so going from 100 px to 120 px scales by 1.2.
        final float srcLen = (float) Math.sqrt((previousX - cx) * (previousX - cx) + (previousY - cy) * (previousY - cy));
        final float curLen = (float) Math.sqrt((previousX + dx - cx) * (previousX + dx - cx) + (previousY + dy - cy) * (previousY + dy - cy));
        final float scale = curLen / srcLen;

        mScale *= scale;
        // When rejected, the step is undone on mScale and rotation is skipped for this event.
        if(mHelpBoxRect.width() * mScale < 70)
        {
            mScale = mScale/scale;
            return;
        }
        // Grows the help box now so the next move's distance is measured against the resized box.
        scaleRect(mHelpBoxRect,scale);
        float v1_x = previousX - cx;
        float v1_y = previousY - cy;

        float v2_x = previousX + dx - cx;
        float v2_y = previousY + dy - cy;

        // Cosine of the turn angle from the dot product; for v1 = (100, 0) and v2 = (100, 100) it
        // is 10000 / (100 * 141.42) = 0.707, which is 45 degrees.
        double angle = (v1_x * v2_x + v1_y * v2_y) / (srcLen * curLen);
        // Float rounding can push the cosine just past plus or minus one, where acos gives NaN, so
        // rotation is skipped for that event while the scale step stays.
        if (angle > 1 || angle < -1) {
            return;
        }
        // The sign of the cross product gives the turn direction; with y pointing down, positive
        // means clockwise, as Canvas.rotate expects, so the example above adds 45.
        float direction = v1_x * v2_y - v2_x * v1_y > 0 ? 1 : -1;
        float rotate = direction * (float) Math.toDegrees(Math.acos(angle));

        mRotateAngle += rotate;
    }


    /**
     * Run once from onMeasure; it sets the drag origin and the initial wrap width from the
     * measured size.
     */
    public void resetView() {
        int defaultWidth = (int) mPaint.measureText(mText);

        // Uses the same 40 * (int)density margin on both axes; density 3 with a 1080 px width
        // gives 960.
        width = getMeasuredWidth() - ((int)Threshold * 40);
        hight = getMeasuredHeight() - ((int)Threshold * 40);

        // drawText subtracts width again, so this margin cancels out and only postion_x moves the
        // text at first.
        layout_x = postion_x + width ;
        layout_y = postion_y + hight ;

        // A new sticker wraps at its single-line width, capped at width: text measuring 1200 px on
        // that 960 px view wraps at 960; restored stickers keep their saved width.
        if(mTextWidth == 0){
            if (defaultWidth > width) {
                textWidth = width;
            } else {
                textWidth = defaultWidth;
            }
        }else{
            textWidth = mTextWidth;
        }
    }


    /**
     * Scale rectangle around its center
     *
     * @param rect     which rectangle to calculate
     * @param scale    scale factor
     */
    private static void scaleRect(RectF rect, float scale) {

        // Grows or shrinks the rectangle by half the size change on each side, so its center stays
        // put; scale 1.2 on a 100 px width moves each side out by 10 px.
        float rectWidth = rect.width();
        float rectHeight = rect.height();

        float newRectWidth = scale * rectWidth;
        float newRectHeight = scale * rectHeight;

        float deltaX = (newRectWidth - rectWidth) / 2;
        float deltaY = (newRectHeight - rectHeight) / 2;

        rect.left -= deltaX;
        rect.top -= deltaY;
        rect.right += deltaX;
        rect.bottom += deltaY;
    }

    public float getScale() {
        return mScale;
    }


    /**
     * Does not invalidate, so the new scale shows on the next draw.
     */
    public void setScale(float Scale ) {
        mScale = Scale;

    }
    public float getRotateAngle() {
        return mRotateAngle;
    }

    /**
     * Must be called before the first draw and before any delete tap, because both call the
     * listener directly.
     */
    public void setOnClickLisner(OnTextViewListener onClick) {
        mOnClick = onClick;
    }


    /**
     * Removes this view and re-adds it at index 0, so the parent draws it before its siblings;
     * nothing happens when it has no parent.
     */
    public void sendViewToBack() {
        final ViewGroup parent = (ViewGroup) this.getParent();
        if (null != parent) {
            parent.removeView(this);
            parent.addView(this, 0);
        }
    }


}
