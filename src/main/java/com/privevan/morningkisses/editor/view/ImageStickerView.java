/*
 * Draws a bitmap sticker centred on the canvas and offset by a drag position, then scaled and
 * rotated about its own centre. While the sticker is selected, a blue frame and two 60-pixel icons
 * are drawn at its corners. ACTION_DOWN picks a mode from the area hit: the delete icon, the
 * rotate icon, the frame, or outside it. Later moves then update layout_x/layout_y or
 * mScale/mRotateAngle and redraw through invalidate. Each draw rebuilds the frame from those
 * fields and reports selection changes to an OnImageViewListener, which must be set before such a
 * change is drawn. The model constructor restores a saved sticker: it rescales the position by the
 * density ratio and loads the image by URL through Glide.
 */
package com.privevan.morningkisses.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.app.GlideApp;
import com.privevan.morningkisses.editor.Model.StickerDesignModel;
import com.privevan.morningkisses.editor.ShareEditActivity;
import com.privevan.morningkisses.editor.util.RectUtil;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;


public class ImageStickerView extends View {

    /**
     * Values of mCurrentMode, chosen on ACTION_DOWN; IDLE_MODE returns on release and after a
     * delete, and only MOVE_MODE and ROTATE_MODE react to ACTION_MOVE.
     */
    private static final int ROTATE_MODE = 4;
    private static final int MOVE_MODE = 3;
    private static final int DELETE_MODE = 5;
    private static final int IDLE_MODE = 2;
    private Bitmap mBitmap;

    private Paint mHelpPaint ;

    private StorageReference storage;

    private RectF mHelpBoxRect ;
    private Rect dstRect;

    /**
     * Set by resetView from the measured size; drawImage subtracts them from layout_x/layout_y
     * again, so they cancel and only the starting offset plus drags remain.
     */
    private int width =0;
    private int hight =0;

    /**
     * Offset of the sticker from the canvas centre in pixels, recomputed on every draw;
     * getPostion_x and getPostion_y return these rather than postion_x/postion_y.
     */
    private int x;
    private int y;
    /**
     * Source rectangles covering the whole delete and rotate icon bitmaps.
     */
    private Rect mDeleteRect ;
    private Rect mRotateRect ;

    /**
     * Screen rectangles of the icons, moved to the frame's corners on each draw and used for hit
     * tests on touch-down.
     */
    private RectF mDeleteDstRect ;
    private RectF mRotateDstRect ;
    private Bitmap mDeleteBitmap;
    private Bitmap mRotateBitmap;

    private int mCurrentMode ;
    /**
     * Starting offset from the canvas centre; only the model constructor sets it to a value other
     * than zero.
     */
    private int postion_x = 0;
    private int postion_y = 0;

    /**
     * Starting offset plus the width/hight terms plus every drag step; drawImage turns it back
     * into x and y.
     */
    private int layout_x = 0;
    private int layout_y = 0;
    /**
     * Previous pointer position for deltas; in rotate mode it starts at the rotate icon's centre,
     * not the touch point.
     */
    private float last_x = 0;
    private float last_y = 0;
    private float mRotateAngle ;
    /**
     * Scale about the frame centre, 1.5 for a new sticker; updateRotateAndScale multiplies it by
     * each step's ratio.
     */
    private float mScale=1.5f;

    /**
     * Lets onMeasure call resetView only on the first measure, so later layout passes keep the
     * dragged position.
     */
    private boolean isInitLayout;
    /**
     * isShowHelpBox:是否显示边框
     */
    private boolean isShowHelpBox;
    /**
     * Selection state last reported through clickView; drawContent calls the listener only when
     * isShowHelpBox differs from it, so each change is reported once.
     */
    private boolean isTouched;
    /**
     * Density of this screen; mThreshold holds the density the model was saved with.
     */
    public float Threshold;
    private float mThreshold=0f;
    private OnImageViewListener mOnClick;

    /**
     * Set on touch-down over the delete icon and passed to clickDelete; every draw resets it to
     * false.
     */
    private Boolean isDelete=false;
    private String StickerUrl;

    public boolean isFlipVertical() {
        return flipVertical;
    }

    /**
     * Sets only the flag; the bitmap itself is mirrored by flip, which toggles these flags as
     * well.
     */
    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public boolean isFlipHorizonal() {
        return flipHorizonal;
    }

    public void setFlipHorizonal(boolean flipHorizonal) {
        this.flipHorizonal = flipHorizonal;
    }

    private boolean flipVertical = false;
    private boolean flipHorizonal = false;

    /**
     * Every constructor sets the same defaults: idle mode, frame shown and already reported as
     * shown, density read into Threshold, and icons loaded by initView.
     */
    public ImageStickerView(Context context) {
        super(context);
        mHelpPaint = new Paint();
        mHelpBoxRect = new RectF();
        mDeleteRect = new Rect();
        mRotateRect = new Rect();
        mDeleteDstRect = new RectF();
        mRotateDstRect = new RectF();
        mCurrentMode = IDLE_MODE;
        Threshold = getResources().getDisplayMetrics().density;
        isInitLayout = true;
        isShowHelpBox = true;
        isTouched = true;
        mThreshold = 0f;
        isDelete = false;
        storage = FirebaseStorage.getInstance().getReference();
        initView(context);
    }


    public String getStickerUrl() {
        return StickerUrl;
    }

    public void setStickerUrl(String stickerUrl) {
        StickerUrl = stickerUrl;
    }

    /**
     * Returns the drawn offset from the canvas centre, drags included, not the starting postion_x.
     */
    public int getPostion_x() {
        return x;
    }

    public int getPostion_y() {
        return y;
    }

    public ImageStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHelpPaint = new Paint();
        mHelpBoxRect = new RectF();
        mDeleteRect = new Rect();
        mRotateRect = new Rect();
        mDeleteDstRect = new RectF();
        mRotateDstRect = new RectF();
        mCurrentMode = IDLE_MODE;
        Threshold = getResources().getDisplayMetrics().density;
        isInitLayout = true;
        isShowHelpBox = true;
        isTouched = true;
        mThreshold = 0f;
        isDelete = false;
        storage = FirebaseStorage.getInstance().getReference();
        initView(context);
    }

    public ImageStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelpPaint = new Paint();
        mHelpBoxRect = new RectF();
        mDeleteRect = new Rect();
        mRotateRect = new Rect();
        mDeleteDstRect = new RectF();
        mRotateDstRect = new RectF();
        mCurrentMode = IDLE_MODE;
        Threshold = getResources().getDisplayMetrics().density;
        isInitLayout = true;
        isShowHelpBox = true;
        isTouched = true;
        mThreshold = 0f;
        isDelete = false;
        storage = FirebaseStorage.getInstance().getReference();
        initView(context);
    }
    /**
     * Restores a saved sticker with its frame hidden; the bitmap arrives asynchronously, so
     * nothing is drawn until onResourceReady calls setBitmap.
     */
    public ImageStickerView(Context context, StickerDesignModel model) {
        super(context);
        mHelpPaint = new Paint();
        mHelpBoxRect = new RectF();
        mDeleteRect = new Rect();
        mRotateRect = new Rect();
        mDeleteDstRect = new RectF();
        mRotateDstRect = new RectF();
        mCurrentMode = IDLE_MODE;
        Threshold = getResources().getDisplayMetrics().density;
        isInitLayout = true;
        isShowHelpBox = true;
        isTouched = true;
        mThreshold = 0f;
        isDelete = false;
        storage = FirebaseStorage.getInstance().getReference();
        initView(context);
        mRotateAngle = model.getRotateAngle();
        // Converts the saved position to this screen by the density ratio, e.g. 100 saved at
        // density 2 becomes 150 at density 3.
        postion_x = (int) (model.getPostion_x() * (Threshold / model.getThreshold()));
        postion_y = (int) (model.getPostion_y() * (Threshold / model.getThreshold()));
        mThreshold = model.getThreshold();
        mScale = model.getScale();
        isShowHelpBox = false;
        StickerUrl = model.getStickerUrl();

        GlideApp.with(this)
                .asBitmap()
                .load(StickerUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        setBitmap(resource);
                        // flip sets the flags, so the saved ones are applied once.
                        if (model.isFlipHorizonal()){
                            flip(1);
                        }
                        if (model.isFlipVertical()){
                            flip(2);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }


    private void initView(Context context) {
        setPadding(10, 10, 10, 10);

        mDeleteBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_gall_delete);

        mRotateBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_gall_rotate_size);

        mDeleteRect.set(0, 0, mDeleteBitmap.getWidth(), mDeleteBitmap.getHeight());
        mRotateRect.set(0, 0, mRotateBitmap.getWidth(), mRotateBitmap.getHeight());


        // Replaces the constructor's rectangles with fixed 60-pixel squares, independent of the
        // icon sizes and the screen density.
        mDeleteDstRect=new RectF(0,0,60,60);
        mRotateDstRect=new RectF(0,0,60,60);


        mHelpPaint.setColor(Color.BLUE);
        mHelpPaint.setStyle(Paint.Style.STROKE);
        mHelpPaint.setAntiAlias(true);
        mHelpPaint.setStrokeWidth(4);
    }

    public void setBitmap(Bitmap bitMap) {
        // Draws from a mutable ARGB_8888 copy, so flip and drawing never touch the caller's
        // bitmap.
        mBitmap = bitMap.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isInitLayout) {
            isInitLayout = false;
            // resetView needs the measured size, which is first available here.
            resetView();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until a bitmap is set, nothing is drawn and no selection change is reported.
        if (mBitmap == null) {
            return;
        }
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        drawImage(canvas);
        // Half the icon size, 30 pixels, so each icon is centred on a frame corner.
        int deleteOffset = (int) mDeleteDstRect.width() >> 1;

        mDeleteDstRect.offsetTo( (mHelpBoxRect.left - deleteOffset) , (mHelpBoxRect.top  -deleteOffset) );
        mRotateDstRect.offsetTo( (mHelpBoxRect.right - deleteOffset), (mHelpBoxRect.bottom  -deleteOffset) );

        //Rotate the overlay icons with the sticker, keeping the delete icon top left and rotate icon bottom right
        RectUtil.rotateRect(mDeleteDstRect, mHelpBoxRect.centerX() , mHelpBoxRect.centerY() , mRotateAngle);
        RectUtil.rotateRect(mRotateDstRect, mHelpBoxRect.centerX() , mHelpBoxRect.centerY() , mRotateAngle);

        if (!isShowHelpBox ) {
            if (isTouched){
                // mOnClick is called without a null check, so a listener must be set before a draw
                // reaches this.
                mOnClick.clickView(this,false);
            }
            isDelete = false;
            isTouched =false;
            return;
        }




        //Draw help box
        canvas.save();
        // Only the frame is rotated inside save/restore; the icons were already placed by
        // rotateRect and are drawn unrotated.
        canvas.rotate(mRotateAngle, mHelpBoxRect.centerX() , mHelpBoxRect.centerY() );
        canvas.drawRoundRect(mHelpBoxRect,10,10, mHelpPaint);
        canvas.restore();

        //Draw delete and rotate overlay
        canvas.drawBitmap(mDeleteBitmap, mDeleteRect, mDeleteDstRect, null);
        canvas.drawBitmap(mRotateBitmap, mRotateRect, mRotateDstRect, null);

        // A new sticker starts with isTouched true, so its first draw reports nothing here; only a
        // hidden-to-shown change is reported.
        if (!isTouched){
            mOnClick.clickView(this,true);
        }
        isTouched = true;
        isDelete = false;
    }

    private void drawImage(Canvas canvas) {
        drawImage(canvas, layout_x, layout_y, mScale, mRotateAngle);
    }
    public void drawImage(Canvas canvas, int x, int y, float scale, float rotateAngle) {

        // Fits the bitmap to at most half the view width, keeping its aspect ratio; e.g. 800x400
        // in a 1080-wide view draws as 540x270, centred on the canvas.
        int width = (Math.min(mBitmap.getWidth(), (getWidth() >> 1)));
        int height = (mBitmap.getHeight() * width / mBitmap.getWidth());
        int left = (canvas.getWidth() >> 1) - (width >> 1);
        int top = (canvas.getHeight() >> 1) - (height >> 1);
        // Undoes resetView: measured width 1080 at density 3 gives width 960, postion_x 100 gives
        // layout_x 1060, and x comes back to 100.
        this.x = x-this.width;
        this.y = y-this.hight;
        dstRect = new Rect(left, top,left + width , top  + height);
        dstRect.offset(this.x,this.y);
        // Rebuilt from layout_x/layout_y and scale on every draw, so offsets that updatePos or
        // scaleRect apply to it last only until the next draw.
        mHelpBoxRect = new RectF(dstRect);

        RectUtil.scaleRect(mHelpBoxRect, scale);

        canvas.save();
        // Scales, then rotates, about the frame centre, so the bitmap stays centred in the frame
        // as both change.
        canvas.scale(scale, scale, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
        canvas.rotate(rotateAngle, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());


        canvas.drawBitmap(mBitmap, null, dstRect, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap outside the sticker keeps the base result; when that is false, the parent can
        // offer the gesture to views beneath.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float dx;
        float dy;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Check the handles before the box. They overlap its corners, and a touch there
                // must pick the handle. The delete handle counts only while it is shown.
                if (isShowHelpBox && mDeleteDstRect.contains(x, y)) {
                    //Delete state
                    isShowHelpBox = true;
                    isDelete = true;
                    mCurrentMode = DELETE_MODE;
                } else if (mRotateDstRect.contains(x, y)) {
                    //Rotate state
                    isShowHelpBox = true;
                    isDelete = false;
                    mCurrentMode = ROTATE_MODE;
                    // Rotate deltas start from the icon's centre, so the first move is measured
                    // from there rather than from the touch point.
                    last_x = mRotateDstRect.centerX();
                    last_y = mRotateDstRect.centerY();
                    handled = true;
                } else if (mHelpBoxRect.contains(x, y)) {
                    //Move state
                    isShowHelpBox = true;
                    mCurrentMode = MOVE_MODE;
                    isDelete=false;
                    last_x = x;
                    last_y = y;

                    // Raises this sticker above its siblings and records it in ShareEditActivity's
                    // static dStickerView field.
                    bringToFront();
                    ShareEditActivity.dStickerView=this;
                    handled = true;
                } else {
                    // Hiding the frame makes the next draw report the deselection through
                    // clickView.
                    isShowHelpBox=false;
                    invalidate();
                }
                //点击自带删除效果
                if (mCurrentMode == DELETE_MODE) {
                    // The delete happens on touch-down: the view removes itself from its parent,
                    // then reports clickDelete with isDelete true.
                    mCurrentMode = IDLE_MODE;
                    ((ViewGroup) this.getParent()).removeView(this);
                    invalidate();
                    mOnClick.clickDelete(this,isDelete);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds each drag step to layout_x/layout_y after truncating it to int; the next
                // draw turns that into the sticker's offset.
                if (mCurrentMode == MOVE_MODE) {
                    mCurrentMode = MOVE_MODE;
                    dx = x - last_x;
                    dy = y - last_y;
                    layout_x+=(int)dx;
                    layout_y+=(int)dy;
                    updatePos(dx, dy);
                    invalidate();
                    last_x = x;
                    last_y = y;
                } else if (mCurrentMode == ROTATE_MODE) {
                    mCurrentMode = ROTATE_MODE;
                    // Passes the pointer's step since the last event; updateRotateAndScale applies
                    // it to the rotate icon's centre.
                    updateRotateAndScale(x - last_x, y - last_y);
                    invalidate();
                    last_x = x;
                    last_y = y;
                }
                handled = true;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Reports the click for accessibility and returns to idle; the end of the gesture
                // is not consumed.
                performClick();
                mCurrentMode = IDLE_MODE;
                handled = false;
        }

        return handled;

    }

    public void updatePos(float dx, float dy) {
        mHelpBoxRect.offset(dx, dy);

    }

    public void updateRotateAndScale(float dx, float dy) {
        // Compares the rotate icon's centre relative to the frame centre before the step (x1, y1)
        // and after it (x2, y2): the length ratio gives the scale step and the angle between them
        // the rotation.
        float cx = mHelpBoxRect.centerX();
        float cy = mHelpBoxRect.centerY();

        float x = mRotateDstRect.centerX();
        float y = mRotateDstRect.centerY();

        float x1 = x - cx;
        float y1 = y - cy;

        float x2 = x + dx - cx;
        float y2 = y + dy - cy;

        float l1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
        float l2 = (float) Math.sqrt(x2 * x2 + y2 * y2);

        // E.g. an icon 300 pixels right of centre dragged 60 further right gives a scale step of
        // 1.2.
        float scale = l2 / l1;
        mScale = mScale * scale;


        // Rejects a step that would make the frame's width times the new mScale fall below 70
        // pixels; mScale is restored and the rotation is skipped too.
        if (mHelpBoxRect.width() * mScale < 70) {
            mScale = mScale / scale;
            return;
        }
        scaleRect(mHelpBoxRect, scale);
        // Float rounding can push this normalised dot product slightly past ±1, where acos would
        // return NaN; the scale step has already been applied at that point.
        double cosb = (x1 * x2 + y1 * y2) / (l1 * l2);
        // Skip the rotation when the cosine is out of range
        if (cosb > 1 || cosb < -1) {
            return;
        }
        double radian = Math.acos(cosb);
        float newDegree = (float) Math.toDegrees(radian);


        // The sign of the cross product picks the direction; with y pointing down, positive means
        // clockwise, as in canvas.rotate. E.g. (100, 0) to (100, 100) gives cos 0.707, 45 degrees
        // and cross 10000, so +45.
        float flag = x1 * y2 - x2 * y1;
        if (flag > 0) {
            newDegree = newDegree * 1;
        } else {
            newDegree = newDegree * (-1);
        }
        mRotateAngle = mRotateAngle + newDegree;
    }

    public void resetView() {
        // Threshold is cast to int before multiplying, so density 2.75 subtracts 80 pixels, not
        // 110.
        width = getMeasuredWidth()-((int)Threshold*40);
        hight = getMeasuredHeight()-((int)Threshold*40);

        layout_x = postion_x+width;
        layout_y = postion_y+hight;
    }

    /**
     * Grows each side by half the size change so the centre stays put, e.g. width 100 at scale 1.2
     * moves left and right out by 10.
     */
    private static void scaleRect(RectF rect, float scale) {
        float newW = rect.width() * scale;
        float newH = rect.height() * scale;
        float dx = (newW - rect.width()) * 0.5f;
        float dy = (newH - rect.height()) * 0.5f;

        rect.left -= dx;
        rect.top -= dy;
        rect.right += dx;
        rect.bottom += dy;

    }

    public float getScale() {
        return mScale;
    }

    public float getRotateAngle() {
        return mRotateAngle;
    }

    /**
     * The listener is needed before any delete tap and before the first draw that changes
     * selection.
     */
    public void setOnClickLisner(OnImageViewListener l) {
        mOnClick = l;
    }

    /**
     * clickDelete runs after the view has left its parent; clickView receives true when the frame
     * appears and false when it hides.
     */
    public interface OnImageViewListener {
        /**
         * 自定义删除接口
         *
         * @param v 当前操作view
         */
        void clickDelete(ImageStickerView v, Boolean isDelete);

        void clickView(ImageStickerView v, Boolean isTouched);
    }


    /**
     * Mirrors into a new bitmap: 1 flips top to bottom and toggles flipHorizonal, 2 flips left to
     * right and toggles flipVertical, and any other value copies the bitmap unchanged.
     */
    public void flip(int flip){
        Matrix matrix = new Matrix();
        if (flip==1){
            matrix.preScale(1f, -1f);
            flipHorizonal = !flipHorizonal;
        }
        else if (flip==2){
            matrix.preScale(-1f, 1f);
            flipVertical = !flipVertical;
        }
        mBitmap=Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        invalidate();
    }


    public void moveToBack()
    { ViewGroup parent = ((ViewGroup) this.getParent());
        // Rotates the child list: each step moves the lowest child to the top, so [A, B, this, C]
        // becomes [this, C, A, B].
        int count = parent. indexOfChild(this);

        for (int i = 0; i < count ; i++)
        { View child = parent.getChildAt(0);
            parent.bringChildToFront(child);
        } }



    public void sendViewToBack() {
        // Moves this view to index 0 and keeps the other children in order; when detached, it does
        // nothing.
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent!=null){
            parent.removeView(this);
            parent.addView(this,0);
        }
    }


    @Override
    public boolean performClick() {
        // Always reports the click as handled, whatever the base call returns.
        super.performClick();
        return true;
    }
}
