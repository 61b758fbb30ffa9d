/*
 * Shows a double-exposure composite: the base image is drawn, then drawn again through a movable
 * mask inside an offscreen layer. setImageBitmap builds both matrices and must come before drawing
 * or touch, because they stay null until then. Touch edits only the mask matrix: one finger drags
 * it, and two fingers scale and rotate it about their midpoint. drawView renders at view size, and
 * drawImage re-renders the same composite on a canvas of another size, such as an export bitmap.
 */
package com.solrotec.melrenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.nordavia.lib.view.redraw.DMReDrawView;

public class DoubleExView extends DMReDrawView {
    private Bitmap mImageBitmap;
    private Matrix mImageMatrix;
    private Matrix mMaskMatrix;
    private float mImageScale = 1.0f;
    private ColorMatrixColorFilter grayColorFilter;
    private Bitmap mSplashMask;

    private static final float TOUCH_TOLERANCE = 4.0f;

    private float mX;
    private float mY;

    private Bitmap filterBitmap;

    public DoubleExView(Context context) {
        this(context, null);
    }

    public DoubleExView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleExView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColorMatrix();
    }

    /**
     * Builds a filter with saturation 0, which turns colors to grayscale.
     */
    private void initColorMatrix() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        grayColorFilter = new ColorMatrixColorFilter(cm);
    }

    /**
     * Replaces both matrices with fresh pure scales, so any drag, zoom or rotation already applied
     * to the mask is discarded.
     */
    public void setImageBitmap(Bitmap bitmap, float maskScale, float imageScale) {
        mImageBitmap = bitmap;
        mImageMatrix = new Matrix();
        mImageMatrix.postScale(imageScale, imageScale);
        mImageScale = imageScale;

        mMaskMatrix = new Matrix();
        mMaskMatrix.postScale(maskScale, maskScale);
    }

    /**
     * The mask the second exposure is drawn through; setImageBitmap's maskScale places it. The
     * view takes it over and recycles it in destroy.
     */
    public void setSplashMask(Bitmap mask) {
        mSplashMask = mask;
        invalidate();
    }

    /**
     * Leaves mImageBitmap alone; only the mask and filterBitmap are recycled here. Nulling them
     * makes later draws skip them.
     */
    public void destroy() {
        if (mSplashMask != null && !mSplashMask.isRecycled()) {
            mSplashMask.recycle();
        }
        mSplashMask = null;

        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            filterBitmap.recycle();
        }
        filterBitmap = null;
    }

    private Path mPath = new Path();

    /**
     * Split into a view pass and an image pass so both go through the same handler with one
     * composition order.
     */
    private interface DrawHandle {
        void drawView(Canvas canvas);

        void drawImage(Canvas canvas);
    }

    @Override
    public void drawView(Canvas canvas) {
        filterDrawHandle.drawView(canvas);
    }

    public void drawImage(Canvas canvas) {
        filterDrawHandle.drawImage(canvas);
    }

    private DrawHandle filterDrawHandle = new DrawHandle() {
        @Override
        public void drawView(Canvas canvas) {
            if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                // This first draw leaves the full image visible everywhere under the masked layer.
                canvas.drawBitmap(mImageBitmap, mImageMatrix, mPaint);
                // Clears any color filter so later draws with the shared paint are unfiltered.
                mPaint.setColorFilter(null);
            }

            // The offscreen layer keeps the mask and the second image apart from the first draw.
            // The xfermode then combines only those two, and restoreToCount composites the result
            // back.
            int saveLayerId = canvas.saveLayer(0, 0, canvasWidth, canvasHeight, null, Canvas.ALL_SAVE_FLAG);
            if (mSplashMask != null && !mSplashMask.isRecycled()) {
                canvas.drawBitmap(mSplashMask, mMaskMatrix, mPaint);
            }

            if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                // srcInXfermode, from the base class, decides how this second image draw combines
                // with the mask pixels already in the layer; it is reset right after so other
                // draws are unaffected.
                mPaint.setXfermode(srcInXfermode);
                canvas.drawBitmap(mImageBitmap, mImageMatrix, mPaint);
                mPaint.setColorFilter(null);
                mPaint.setXfermode(null);
            }

            canvas.restoreToCount(saveLayerId);
        }

        @Override
        public void drawImage(Canvas canvas) {
            // Scale maps view coordinates to the target canvas. For example, a 2160-pixel-wide
            // canvas over a 1080-pixel view gives 2, so both matrices are doubled.
            int saveWidth = canvas.getWidth();
            int saveHeight = canvas.getHeight();
            float scale = (float) saveWidth / canvasWidth;

            // Copies are scaled so the on-screen matrices stay unchanged after an export.
            Matrix matrix = new Matrix();
            matrix.set(mImageMatrix);

            Matrix maskMatrix = new Matrix();
            maskMatrix.set(mMaskMatrix);

            matrix.postScale(scale, scale);
            maskMatrix.postScale(scale, scale);

            if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                canvas.drawBitmap(mImageBitmap, matrix, mPaint);
                mPaint.setColorFilter(null);
            }

            int saveLayerId = canvas.saveLayer(0, 0, saveWidth, saveHeight, null, Canvas.ALL_SAVE_FLAG);
            if (mSplashMask != null && !mSplashMask.isRecycled()) {
                canvas.drawBitmap(mSplashMask, maskMatrix, mPaint);
            }

            if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                mPaint.setXfermode(srcInXfermode);
                canvas.drawBitmap(mImageBitmap, matrix, mPaint);
                mPaint.setColorFilter(null);
                mPaint.setXfermode(null);
            }

            canvas.restoreToCount(saveLayerId);
        }
    };

    protected static final int NONE = 0;
    protected static final int DRAG = 1;
    protected static final int JUMP = 2;
    protected static final int ZOOM = 3;

    protected int mode = NONE;

    protected PointF mStart = new PointF();
    protected PointF mMid = new PointF();
    protected float oldDist;
    protected float oldDegree;

    protected PointF mCurPoint = new PointF();

    /**
     * Exceptions from a gesture, such as a null matrix or a missing second pointer, are printed
     * and swallowed. The event is always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mCurPoint.set(event.getX(), event.getY());
        try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(mCurPoint);
                    mode = DRAG;
                    mStart.set(mCurPoint.x, mCurPoint.y);
                    break;

                case MotionEvent.ACTION_UP:
                    touch_up();
                    mode = NONE;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // JUMP marks that a finger lifted, so the next move re-anchors instead of
                    // translating.
                    mode = JUMP;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Index 0 means the new pointer became the first one, so the drag anchor moves
                    // to it.
                    if (event.getActionIndex() < 1)
                        mStart.set(mCurPoint.x, mCurPoint.y);
                    oldDist = (float) spacing(event);
                    oldDegree = rotation(event);
                    mode = ZOOM;

                    midPoint(mMid, event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    touch_move(mCurPoint);
                    // The offset is from the last anchor, not from the gesture start. Re-anchoring
                    // after each DRAG move makes every step incremental.
                    float dx = mCurPoint.x - mStart.x;
                    float dy = mCurPoint.y - mStart.y;

                    if (mode == DRAG) {
                        postTranslate(dx, dy);
                        mStart.set(mCurPoint.x, mCurPoint.y);
                    }

                    if (mode == JUMP) {
                        // Resets the anchor to the remaining finger without moving the mask. This
                        // avoids a jump equal to the distance between the two fingers.
                        mode = DRAG;
                        mStart.set(mCurPoint.x, mCurPoint.y);
                    }

                    if (mode == ZOOM) {
                        float newDist = (float) spacing(event);
                        midPoint(mMid, event);
                        // This is an incremental ratio: fingers going from 200 to 300 pixels apart
                        // scale by 1.5, and oldDist then becomes 300.
                        float scaleSize = newDist / oldDist;
                        postScale(scaleSize);
                        oldDist = newDist;

                        float newDegree = rotation(event);
                        // The angle change since the last move is applied, then becomes the new
                        // baseline.
                        postRotation(newDegree - oldDegree);
                        oldDegree = newDegree;
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Needs at least two pointers; getX(1) fails otherwise and the failure is caught in
     * onTouchEvent.
     */
    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * The angle of the line from pointer 1 to pointer 0, in degrees between -180 and 180.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public void postTranslate(float dx, float dy) {
        mMaskMatrix.postTranslate(dx, dy);
        invalidate();
    }

    public void postScale(float scale) {
        mMaskMatrix.postScale(scale, scale, mMid.x, mMid.y);
        invalidate();
    }

    public void postRotation(float degree) {
        mMaskMatrix.postRotate(degree, mMid.x, mMid.y);
        invalidate();
    }

    /**
     * mPath tracks the finger on each press; touch_up clears it on release.
     */
    private void touch_start(PointF curPoint) {
        mPath.reset();
        mPath.moveTo(curPoint.x, curPoint.y);
        mX = curPoint.x;
        mY = curPoint.y;
    }

    private void touch_move(PointF curPoint) {
        float dx = Math.abs(curPoint.x - mX);
        float dy = Math.abs(curPoint.y - mY);
        // Moves under 4 pixels on both axes are ignored. Otherwise the curve runs to the midpoint
        // of the old and new points, with the old point as control, which smooths the stroke.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (curPoint.x + mX) / 2, (curPoint.y + mY) / 2);

            mX = curPoint.x;
            mY = curPoint.y;
        }
    }

    private void touch_up() {
        mPath.lineTo(mX, mY);
        mPath.reset();
    }
}
