/*
 * Lets the user paint or erase a mask over a source image, with pinch zoom, panning, undo/redo and
 * a round magnified preview. The mask lives in resultBitmap, which is the size of the source and
 * starts as a copy of maskBitmap. onTouch records each stroke as a TouchPath in a history list and
 * marks a pending segment. onDraw burns that segment, an undo replay or a redo into resultBitmap,
 * then draws the source and mask through zoomMatrix. resetMatrix rebuilds zoomMatrix from the base
 * scale, the pinch scale and the translation, and onTouch uses its mapped corners to turn screen
 * touches into image coordinates. setImageBitmap must be called before anything is painted.
 */
package com.solrotec.melrenex.cutouteffect.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.photoeditor.photoeffect.filter.stickers.R;

import java.util.ArrayList;

/**
 * Acts as its own touch listener and uses ScaleType.MATRIX, so each zoom or pan is a rebuild of
 * the image matrix rather than a change of layout.
 */
public class SplashView extends ImageView implements View.OnTouchListener {

    /**
     * ACTION_DOWN sets READY and a drawn stroke segment sets MOVING. The preview is drawn only in
     * those two states, and READY drops to UN_TOUCH after one preview frame.
     */
    private static final int UN_TOUCH_STATUS = 0;
    private static final int READY_TOUCH_STATUS = 1;
    private static final int TOUCH_MOVING_STATUS = 2;
    private static final int TOUCH_UP_STATUS = 3;

    /**
     * Paths in MODE_ADD are drawn with no xfermode and add to the mask; any other mode draws with
     * CLEAR and erases mask pixels.
     */
    private static final int MODE_ADD = 1;
    private static final int MODE_DEL = 2;

    /**
     * Set by redo or undo, read by the next paint pass in onDraw and then reset to 0, so each
     * request is acted on once.
     */
    private static final int RED_FOR_REDO = 1;
    private static final int RED_FOR_UNDO = 2;

    /**
     * Blurred edges draw with a BlurMaskFilter of MASK_BLUR_RADIUS and a stroke 5 narrower than
     * stored, but never under 1.
     */
    private static final int STYLE_NORMAL_EDGE = 1;
    private static final int STYLE_BURRING_EDGE = 2;

    private static final float MASK_BLUR_RADIUS = 5.0f;

    /**
     * The preview clip circle has a radius of half the preview width minus 1; the white ring uses
     * half the width minus 3.
     */
    private static final int CIRCLE_PIC_RECT_MARGIN = 1;
    private static final int CIRCLE_OUTSIDE_MARGIN = 3;

    Context mContext;

    Bitmap srcBitmap;

    /**
     * Holds the mask in the source bitmap's size. onDraw recreates it from maskBitmap if it is
     * missing or recycled.
     */
    Bitmap resultBitmap;

    Bitmap maskBitmap;

    Canvas resultCanvas;

    /**
     * Supplied from outside by setPreviewCanvas; while it is null no preview is drawn.
     */
    Canvas previewCanvas = null;

    Bitmap circleBitmap;

    /**
     * Cached circular clip for the preview, rebuilt only when the preview width changes.
     */
    Bitmap circleMaskBmp = null;

    /**
     * Every stroke in the order drawn; an undo rebuilds the mask by replaying this list.
     */
    ArrayList<TouchPath> allPathList = new ArrayList<TouchPath>();

    /**
     * Trimmed whenever it reaches curPathSize, so with a size of 2 it holds at most one path after
     * each add. A redo draws this list.
     */
    ArrayList<TouchPath> curPathList = new ArrayList<TouchPath>();

    /**
     * Stack of undone paths for redo; it is cleared when a new stroke starts.
     */
    ArrayList<TouchPath> undoPaths = new ArrayList<TouchPath>();

    /**
     * Set by undo so that the next onDraw restores the mask and replays every path instead of
     * drawing a single segment.
     */
    private boolean useAllPath = false;

    private int curPathSize = 2;

    /**
     * The stroke in progress. It is created on the first painting move and set to null on
     * ACTION_UP, so the next move starts a new path.
     */
    private TouchPath curPath = null;

    /**
     * Holds only the part of the stroke not yet burned into the mask. onDraw draws it, then
     * restarts it at startPointF, so each frame adds just the new segment.
     */
    private TouchPath mPath = new TouchPath();

    /**
     * Shared by stroke drawing and compositing. Its xfermode and mask filter are changed by many
     * methods, and those settings carry over from one call to the next.
     */
    public Paint sPaint;

    private Paint circlePaint;

    private Paint normalPaint;

    private Paint whiteCirclePaint;

    /**
     * Stroke width in screen pixels. A new path stores it divided by currentScale, so width 30 at
     * zoom 2 is stored as 15 and looks the same on screen.
     */
    private int strockwidth = 30;

    private int previewDiffer = 30;

    private int previewBitmapWidth = 10;

    private int paintBrushStyle = STYLE_NORMAL_EDGE;

    private int touchStatus = TOUCH_UP_STATUS;

    /**
     * 0 means no pending undo or redo.
     */
    private int redoType = 0;

    /**
     * Copied into each new TouchPath as its path mode.
     */
    private int procMode = MODE_ADD;

    /**
     * Set when a second finger goes down and cleared on the next ACTION_DOWN. While it is set,
     * moves zoom and pan, and onDraw burns no strokes.
     */
    private boolean isZoomMoveMode = false;

    private boolean isChanged = false;

    /**
     * Last raw screen position, used for the pan deltas.
     */
    PointF curPointF = new PointF();

    PointF mMid = new PointF();

    /**
     * Last stroke point in image coordinates. It is where mPath restarts and the centre of the
     * preview.
     */
    PointF startPointF = new PointF();

    /**
     * Scale gathered by the current pinch. It is added to matrixScale, and the sum is clamped to
     * 0.5..10 in resetMatrix.
     */
    float accrualScale = 0.0f;

    float defMatrixScale = 1.0f;

    float matrixScale = 1.0f;

    float oldDist = 0.0f;

    /**
     * Translation restored by resetPosition and resetSplash; set by setDefaultTranslate.
     */
    float[] orignalTranslate = {
            0.0f, 0.0f
    };

    float[] matrixTranslate = {
            0.0f, 0.0f
    };

    /**
     * View corners (0,0,width,height) after mapping through zoomMatrix. onTouch inverts this
     * mapping to place touches.
     */
    public float[] m_transformedPoints = new float[4];

    /**
     * Total scale after clamping from the last resetMatrix; used to shrink the stored stroke
     * width.
     */
    float currentScale = 1.0f;

    /**
     * The first draw rebuilds the matrix so the mapped corners use the laid-out view size.
     */
    boolean isFirstDraw = true;

    /**
     * Pointer count last seen. The first MOVE after the count changes is skipped so deltas from
     * different fingers are not mixed.
     */
    int backTouchCount = 0;

    private Paint maskPaint;

    private boolean isMoveMode = false;

    private boolean isBlackWhiteMode = false;

    private boolean isAddMode = true;

    private boolean isShowResultMode = false;

    /**
     * Cleared by dispose; after that onDraw only runs the ImageView drawing.
     */
    private boolean isRunning = true;

    /**
     * Rebuilt in place by resetMatrix and used to draw both bitmaps in onDraw.
     */
    Matrix zoomMatrix;

    private ColorSplashImageViewOnTouch mListener;

    SplashControlStateListener controlEnableListener;

    /**
     * These flags mirror what the listener was last told, so each callback fires only when a state
     * flips.
     */
    boolean isEnableUnDoState = false;
    boolean isEnableReDoState = false;
    boolean isEnableResetState = false;
    boolean isEnablePositionResetState = false;

    public void setControlStateListener(SplashControlStateListener listener) {
        this.controlEnableListener = listener;
    }

    /**
     * If the source is null or recycled, the field is set to null and the old resultBitmap stays.
     * Otherwise a new mask bitmap the size of the source is made and the mask is copied in. With
     * no maskBitmap it stays transparent.
     */
    public void setImageBitmap(Bitmap srcBitmap, Bitmap maskBitmap) {
        this.srcBitmap = srcBitmap;

        this.maskBitmap = maskBitmap;

        if (this.srcBitmap == null || this.srcBitmap.isRecycled()) {
            this.srcBitmap = null;

            return;
        }

        this.resultBitmap = Bitmap.createBitmap(this.srcBitmap.getWidth(), this.srcBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        resultCanvas = new Canvas(resultBitmap);

        drawMaskBmp(resultCanvas);
    }

    /**
     * Drops any pinch in progress so the total scale is exactly the new default.
     */
    public void setDefaultScale(float defaultScale) {
        this.defMatrixScale = defaultScale;
        this.accrualScale = 0.0f;
        matrixScale = defMatrixScale;

        resetMatrix();

        invalidate();
    }

    /**
     * Sets both the current and the restore translation. Unlike setDefaultScale it does not
     * invalidate.
     */
    public void setDefaultTranslate(float defX, float defY) {
        orignalTranslate[0] = defX;
        orignalTranslate[1] = defY;

        matrixTranslate[0] = defX;
        matrixTranslate[1] = defY;

        resetMatrix();
    }

    /**
     * New strokes divide this width by the zoom when they start; the stroke in progress gets the
     * value as given.
     */
    public void setStrokeWidth(int newSize) {
        strockwidth = newSize;

        if (curPath != null) {
            curPath.setStrockWidth(strockwidth);
        }
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init();
    }

    public SplashView(Context context) {
        super(context);

        mContext = context;

        init();
    }

    private void init() {
        sPaint = new Paint();

        sPaint.setColor(Color.WHITE);

        sPaint.setStrokeWidth(strockwidth);
        sPaint.setAlpha(255);
        sPaint.setAntiAlias(true);
        sPaint.setDither(true);
        sPaint.setStyle(Paint.Style.STROKE);
        sPaint.setStrokeJoin(Paint.Join.ROUND);
        sPaint.setStrokeCap(Paint.Cap.ROUND);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(1);
        circlePaint.setColor(Color.WHITE);
        // DST_IN keeps preview pixels only where the circle mask is opaque, which cuts the preview
        // to a disc.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        normalPaint = new Paint();
        normalPaint.setDither(true);
        normalPaint.setAntiAlias(true);

        whiteCirclePaint = new Paint();
        whiteCirclePaint.setAntiAlias(true);
        whiteCirclePaint.setStyle(Paint.Style.STROKE);
        whiteCirclePaint.setColor(Color.WHITE);
        whiteCirclePaint.setStrokeWidth(5);

        maskPaint = new Paint();
        // maskPaint draws the mask bitmap through this fixed color matrix wherever the mask is
        // laid over the source.
        ColorMatrix cm = new ColorMatrix(new float[] {
                0.00f, 0.00f, 0.00f, 0.957f, 0.000f, 0.00f, 0.00f, 0.00f, 0.00f, 0.000f,
                0.00f, 0.00f, 0.00f, 0.69f, 0.000f, 0.00f, 0.00f, 0.00f, 0.5f, 0.000f
        });

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        maskPaint.setColorFilter(filter);
        maskPaint.setAntiAlias(true);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);

        setScaleType(ScaleType.MATRIX);

        // Ring bitmap drawn around the preview; dispose recycles it.
        circleBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.splash_circle);

        zoomMatrix = getImageMatrix();
    }

    public void setPreviewCanvas(Canvas canvas, int bitmapWidth) {
        previewCanvas = canvas;
        previewBitmapWidth = bitmapWidth;
    }

    public void setColorSplashImageViewOnTouchListener(ColorSplashImageViewOnTouch listener) {
        mListener = listener;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    /**
     * Draws the source, then the mask with DST_IN inside a layer, so the returned bitmap keeps the
     * source only where the mask has alpha. Each call makes a new bitmap. srcBitmap and
     * resultBitmap must be set, and sPaint is left with no xfermode.
     */
    public Bitmap getForeResultBitmap() {
        Bitmap foreBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(foreBitmap);

        int saveCount = tmpCanvas.saveLayer(0, 0, tmpCanvas.getWidth(), tmpCanvas.getHeight(), null,
                Canvas.ALL_SAVE_FLAG);

        sPaint.setXfermode(null);
        tmpCanvas.drawBitmap(srcBitmap, new Matrix(), sPaint);

        sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        tmpCanvas.drawBitmap(resultBitmap, new Matrix(), sPaint);

        sPaint.setXfermode(null);
        tmpCanvas.restoreToCount(saveCount);

        return foreBitmap;
    }

    /**
     * Moves the last undone path back to the history and makes it the only entry of curPathList.
     * For example, [A] plus B gives [A,B], which hits size 2 and drops A. The next onDraw then
     * draws B on top of the mask.
     */
    public void onRedoClicked() {
        if (undoPaths.size() > 0) {
            allPathList.add(undoPaths.remove(undoPaths.size() - 1));

            curPathList.add(allPathList.get(allPathList.size() - 1));

            if (curPathList.size() >= curPathSize) {
                curPathList.remove(0);
            }

            redoType = RED_FOR_REDO;

            if (undoPaths.size() == 0) {
                isEnableReDoState = false;

                if (controlEnableListener != null) {
                    controlEnableListener.onReDoStateChanged(false);
                }
            }

            if (!isEnableUnDoState) {
                isEnableUnDoState = true;

                if (controlEnableListener != null) {
                    controlEnableListener.onUnDoStateChanged(true);
                }
            }

            isChanged = true;

            invalidate();
        }
    }

    /**
     * Moves the last stroke onto the redo stack. Because pixels can't be removed one path at a
     * time, the next onDraw restores the mask from maskBitmap and replays what remains. mPath is
     * reset so no pending segment is drawn over the replay.
     */
    public void onUndoClicked() {
        if (allPathList.size() > 0) {
            undoPaths.add(allPathList.remove(allPathList.size() - 1));

            if (curPathList.size() > 0) {
                curPathList.remove(curPathList.size() - 1);
            }

            useAllPath = true;

            redoType = RED_FOR_UNDO;

            mPath.reset();

            if (!isEnableReDoState) {
                isEnableReDoState = true;

                if (controlEnableListener != null) {
                    controlEnableListener.onReDoStateChanged(true);
                }
            }

            if (allPathList.size() == 0) {
                isEnableUnDoState = false;
                if (controlEnableListener != null) {
                    controlEnableListener.onUnDoStateChanged(false);
                }
            }

            isChanged = true;

            invalidate();
        }
    }

    /**
     * Restores translation and scale only; the painted mask is kept.
     */
    public void resetPosition() {
        matrixTranslate[0] = orignalTranslate[0];
        matrixTranslate[1] = orignalTranslate[1];

        accrualScale = 0.0f;
        matrixScale = defMatrixScale;

        resetMatrix();

        invalidate();

        if (isEnablePositionResetState) {
            isEnablePositionResetState = false;

            if (controlEnableListener != null) {
                controlEnableListener.onPositionStateChanged(false);
            }
        }

    }

    /**
     * Clears all history and restores the mask from maskBitmap, but only while the source is
     * valid. It then resets the view and turns every control state off.
     */
    public void resetSplash() {
        allPathList.clear();
        undoPaths.clear();
        curPathList.clear();
        curPath = null;

        matrixTranslate[0] = orignalTranslate[0];
        matrixTranslate[1] = orignalTranslate[1];

        accrualScale = 0.0f;
        matrixScale = defMatrixScale;

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            drawMaskBmp(resultCanvas);
        }

        resetMatrix();

        invalidate();

        if (isEnableUnDoState) {
            isEnableUnDoState = false;

            if (controlEnableListener != null) {
                controlEnableListener.onUnDoStateChanged(false);
            }
        }

        if (isEnableReDoState) {
            isEnableReDoState = false;

            if (controlEnableListener != null) {
                controlEnableListener.onReDoStateChanged(false);
            }
        }

        if (isEnableResetState) {
            isEnableResetState = false;

            if (controlEnableListener != null) {
                controlEnableListener.onResetStateChanged(false);
            }
        }

        if (isEnablePositionResetState) {
            isEnablePositionResetState = false;

            if (controlEnableListener != null) {
                controlEnableListener.onPositionStateChanged(false);
            }
        }

        isChanged = !isChanged;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Errors from the ImageView drawing are printed and ignored so the mask drawing still
        // runs.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!isRunning) {
            return;
        }

        try {
            // Result mode composites the source through the mask with DST_IN, so masked-out areas
            // stay transparent. No strokes are burned in this mode.
            if (isShowResultMode) {
                if (isFirstDraw) {
                    isFirstDraw = false;

                    resetMatrix();
                }

                if (srcBitmap == null || srcBitmap.isRecycled()) {
                    return;
                }

                if (resultBitmap == null || resultBitmap.isRecycled()) {
                    resultBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);

                    resultCanvas = new Canvas(resultBitmap);

                    drawMaskBmp(resultCanvas);
                }

                if (resultBitmap == null || resultBitmap.isRecycled()) {
                    return;
                }

                // The layer confines DST_IN to the image just drawn, so what is already on the
                // canvas is not cut.
                int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                        Canvas.ALL_SAVE_FLAG);

                canvas.drawBitmap(srcBitmap, zoomMatrix, sPaint);

                sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(resultBitmap, zoomMatrix, sPaint);

                sPaint.setXfermode(null);
                canvas.restoreToCount(saveCount);

                return;
            }

            if (isBlackWhiteMode) {
                canvas.drawColor(0xFF000000);
            } else {
                canvas.drawColor(0x00000000);
            }

            if (isFirstDraw) {
                isFirstDraw = false;

                resetMatrix();
            }

            if (srcBitmap == null || srcBitmap.isRecycled()) {
                return;
            }

            if (resultBitmap == null || resultBitmap.isRecycled()) {
                resultBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);

                resultCanvas = new Canvas(resultBitmap);

                drawMaskBmp(resultCanvas);
            }

            if (resultBitmap == null || resultBitmap.isRecycled()) {
                return;
            }

            // Strokes are burned into resultBitmap only while not zooming or panning; the canvas
            // draw below runs in every case.
            if (!isZoomMoveMode && !isMoveMode) {
                ArrayList<TouchPath> drawList = curPathList;

                // The per-path edge styles below change paintBrushStyle, so the user's style is
                // saved here and restored after the pass.
                int currentStyle = paintBrushStyle;

                // Undo replay: restore the original mask, then redraw every stored path with its
                // own width, edge and add or erase mode.
                if (useAllPath) {
                    drawMaskBmp(resultCanvas);

                    int eStyle;
                    float drawPathWidth;

                    for (TouchPath tempPath : allPathList) {
                        if (tempPath == null || tempPath.isEmpty()) {
                            continue;
                        }

                        eStyle = tempPath.getEdgeMode();

                        setPaintEdgeStyle(eStyle);

                        if (eStyle == STYLE_BURRING_EDGE) {
                            // For example, a stored width of 8 draws at 3, and a width of 4 would
                            // give -1 and is raised to 1.
                            drawPathWidth = tempPath.getStrockWidth() - 5.0f;

                            if (drawPathWidth < 1.0f) {
                                drawPathWidth = 1.0f;
                            }

                            sPaint.setStrokeWidth(drawPathWidth);
                        } else {
                            sPaint.setStrokeWidth(tempPath.getStrockWidth());
                        }

                        if (tempPath.getPathMode() == MODE_ADD) {
                            sPaint.setXfermode(null);
                        } else {
                            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        }

                        resultCanvas.drawPath(tempPath, sPaint);
                    }

                    // The loop leaves the xfermode of the last path, so it is set back to match
                    // the current add or erase mode.
                    if (isAddMode) {
                        sPaint.setXfermode(null);
                    } else {
                        sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    }

                    // useAllPath is cleared only when the replay came from an undo.
                    if (redoType == RED_FOR_UNDO) {
                        useAllPath = false;
                    }

                    if (controlEnableListener != null) {
                        controlEnableListener.onProcessFinish();
                    }
                } else if (redoType == RED_FOR_REDO) {
                    int eStyle;
                    float drawPathWidth;
                    for (TouchPath tempPath : drawList) {
                        if (tempPath == null || tempPath.isEmpty()) {
                            continue;
                        }

                        eStyle = tempPath.getEdgeMode();

                        setPaintEdgeStyle(eStyle);

                        if (eStyle == STYLE_BURRING_EDGE) {
                            drawPathWidth = tempPath.getStrockWidth() - 5.0f;

                            if (drawPathWidth < 1.0f) {
                                drawPathWidth = 1.0f;
                            }

                            sPaint.setStrokeWidth(drawPathWidth);
                        } else {
                            sPaint.setStrokeWidth(tempPath.getStrockWidth());
                        }

                        if (tempPath.getPathMode() == MODE_ADD) {
                            sPaint.setXfermode(null);
                        } else {
                            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        }

                        resultCanvas.drawPath(tempPath, sPaint);
                    }

                    if (isAddMode) {
                        sPaint.setXfermode(null);
                    } else {
                        sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    }

                    if (controlEnableListener != null) {
                        controlEnableListener.onProcessFinish();
                    }
                } else {
                    // The live segment draws with whatever xfermode setAddMode left on sPaint.
                    // mPath then restarts at the last point so the next frame continues from
                    // there.
                    float drawPathWidth;
                    if (mPath != null && !mPath.isEmpty() && curPath != null
                            && !curPath.isEmpty()) {
                        int eStyle = curPath.getEdgeMode();

                        setPaintEdgeStyle(eStyle);

                        if (eStyle == STYLE_BURRING_EDGE) {
                            drawPathWidth = curPath.getStrockWidth() - 5.0f;

                            if (drawPathWidth < 1.0f) {
                                drawPathWidth = 1.0f;
                            }

                            sPaint.setStrokeWidth(drawPathWidth);
                        } else {
                            sPaint.setStrokeWidth(curPath.getStrockWidth());
                        }

                        resultCanvas.drawPath(mPath, sPaint);

                        mPath.reset();
                        mPath.moveTo(startPointF.x, startPointF.y);
                    }

                }

                redoType = 0;

                setPaintEdgeStyle(currentStyle);
            }

            // Black-and-white mode shows the mask alone on black. Otherwise the mask is drawn
            // through maskPaint over the source.
            if (isBlackWhiteMode) {
                canvas.drawBitmap(resultBitmap, zoomMatrix, null);
            } else {
                canvas.drawBitmap(srcBitmap, zoomMatrix, null);

                canvas.drawBitmap(resultBitmap, zoomMatrix, maskPaint);
            }

            // The preview needs a listener, a preview canvas and a touch that is ready or moving.
            if (mListener != null
                    && (touchStatus == READY_TOUCH_STATUS || touchStatus == TOUCH_MOVING_STATUS)
                    && previewCanvas != null) {
                // With no stroke in progress, the width of the last stroke in the history is used;
                // with no history there is nothing to preview.
                TouchPath pathPre = curPath;

                if (curPath == null || curPath.isEmpty()) {
                    if (allPathList.size() <= 0) {
                        return;
                    }

                    pathPre = allPathList.get(allPathList.size() - 1);
                }

                int horMargin = 0;

                int previewRectWidth = previewCanvas.getWidth();

                float pathStrockWidth = pathPre.getStrockWidth();

                // The stroke width is taken as a percentage of the preview width. For example,
                // preview 300 and stroke 20 give a 60 pixel square of source.
                int brushSize = Float.valueOf(previewRectWidth * (pathStrockWidth / 100)).intValue();

                int circleOutSideSize = 100;

                // A square wider than the source is cut to the source width and the ring grows to
                // match. For example, 600 on a 400 wide source gives a ring of 150 and a square of
                // 400. The height is checked only when the width did not overflow.
                if (brushSize > srcBitmap.getWidth()) {
                    circleOutSideSize = 100 * brushSize / srcBitmap.getWidth();

                    brushSize = srcBitmap.getWidth();
                } else if (brushSize > srcBitmap.getHeight()) {
                    circleOutSideSize = 100 * brushSize / srcBitmap.getHeight();

                    brushSize = srcBitmap.getHeight();
                }

                previewCanvas.drawColor(0xFF000000);

                float halfBrushSize = brushSize / 2.0f;

                float showSpaceX = startPointF.x;
                float showSpaceY = startPointF.y;

                // A square of the source centred on the last stroke point is stretched over the
                // whole preview. The magnification is preview width over brushSize, and the square
                // may reach past the bitmap edges.
                Rect srcRect = new Rect((int) (showSpaceX - halfBrushSize), (int) (showSpaceY - halfBrushSize),
                        (int) (showSpaceX + halfBrushSize), (int) (showSpaceY + halfBrushSize));
                Rect dstRect = new Rect(0, 0, previewCanvas.getWidth(), previewCanvas.getHeight());

                previewCanvas.drawBitmap(srcBitmap, srcRect, dstRect, null);
                previewCanvas.drawBitmap(resultBitmap, srcRect, dstRect, maskPaint);

                // The ring is centred and circleOutSideSize square; both axes use the preview
                // width, so the preview is taken as square.
                if (circleBitmap != null && !circleBitmap.isRecycled()) {
                    Rect dstOutSideRect = new Rect(
                            horMargin + Float.valueOf((previewRectWidth - circleOutSideSize) / 2f).intValue(),
                            horMargin + Float.valueOf((previewRectWidth - circleOutSideSize) / 2f).intValue(),
                            horMargin + Float.valueOf((previewRectWidth + circleOutSideSize) / 2f).intValue(),
                            horMargin + Float.valueOf((previewRectWidth + circleOutSideSize) / 2f).intValue());
                    Rect srcCircleRect = new Rect(0, 0, circleBitmap.getWidth(),
                            circleBitmap.getHeight());

                    previewCanvas.drawBitmap(circleBitmap, srcCircleRect, dstOutSideRect, normalPaint);
                }

                // Built once per preview width as a white disc on transparent, then reused.
                if (circleMaskBmp == null || circleMaskBmp.isRecycled()
                        || circleMaskBmp.getWidth() != previewRectWidth) {
                    recycleBitmap(circleMaskBmp);

                    circleMaskBmp = Bitmap.createBitmap(previewRectWidth, previewRectWidth, Bitmap.Config.ARGB_4444);

                    Canvas circleCanvas = new Canvas(circleMaskBmp);
                    circleCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

                    Paint rectPaint = new Paint();
                    rectPaint.setStyle(Paint.Style.FILL);
                    rectPaint.setColor(0xFFFFFFFF);

                    circleCanvas.drawCircle(Float.valueOf(previewRectWidth / 2f), Float.valueOf(previewRectWidth / 2f),
                            Float.valueOf(previewRectWidth / 2f) - CIRCLE_PIC_RECT_MARGIN, rectPaint);
                }

                // DST_IN with the disc cuts everything drawn so far to a circle.
                previewCanvas.drawBitmap(circleMaskBmp, 0, 0, circlePaint);

                previewCanvas.drawCircle(Float.valueOf(previewRectWidth / 2f),
                        Float.valueOf(previewRectWidth / 2f), Float.valueOf(previewRectWidth / 2f)
                        - CIRCLE_OUTSIDE_MARGIN, whiteCirclePaint);

                // After a tap with no movement the preview shows for this one frame only.
                if (touchStatus == READY_TOUCH_STATUS) {
                    touchStatus = UN_TOUCH_STATUS;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads pointers 0 and 1, so the event must have at least two pointers.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Distance between pointers 0 and 1; as with midPoint, two pointers are needed.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);

        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns true for every event, so the view receives the whole gesture. For example, with
     * width 1000, zoom 2 about the centre and no translation, the corners map to -500 and 1500. A
     * touch at 0 then gives (0+500)/2000*1000 = 250.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int pointerCount = event.getPointerCount();

        // touch position mapped back into unscaled view coordinates
        float curX = (event.getX() - m_transformedPoints[0]) / (m_transformedPoints[2] - m_transformedPoints[0]) * getWidth();
        float curY = (event.getY() - m_transformedPoints[1]) / (m_transformedPoints[3] - m_transformedPoints[1]) * getHeight();

        switch (event.getActionMasked()) {
            // Folds any earlier pinch into the base scale and records where the stroke may start,
            // in image coordinates.
            case MotionEvent.ACTION_DOWN:
                matrixScale += accrualScale;

                touchStatus = READY_TOUCH_STATUS;

                isZoomMoveMode = false;

                curPointF.set(event.getX(), event.getY());

                startPointF.set(curX, curY);

                accrualScale = 0.0f;

                backTouchCount = 1;

                resetMatrix();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerCount >= 1) {
                    isZoomMoveMode = true;

                    // The pinch so far is folded into the base scale before it is zeroed, so a
                    // finger put down again keeps the zoom.
                    matrixScale += accrualScale;

                    oldDist = 0.0f;

                    // 计算两个触摸点的中间点
                    midPoint(mMid, event);

                    accrualScale = 0.0f;

                    backTouchCount = pointerCount;
                }
                break;
            // Sets TOUCH_UP, which stops the preview. Zoom mode stays on until the next
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                if (mListener != null) {
                    mListener.onColorSplashImageViewSinglePointerTouchUp(startPointF);
                }

                touchStatus = TOUCH_UP_STATUS;
                break;

            case MotionEvent.ACTION_MOVE:

                // The first move after the finger count changes only records the new count, so no
                // zoom or pan jumps from the old finger positions.
                if (backTouchCount != pointerCount) {
                    backTouchCount = pointerCount;

                    return true;
                }

                if (isZoomMoveMode) {
                    if (mListener != null) {
                        mListener.onColorSplashImageViewSinglePointerTouchUp(startPointF);
                    }

                    if (pointerCount > 1) {
                        // An oldDist of 0 marks the first move after a second finger, which sets
                        // the base. The first ratio is then 1 and adds no scale.
                        if (oldDist == 0.0f) {
                            oldDist = spacing(event);

                            curPointF.set(event.getX(), event.getY());
                        }

                        float newDist = spacing(event);

                        // The ratio is taken against the previous move, not the start. For
                        // example, going from 200 to 220 adds 0.1 to accrualScale.
                        float newScale = newDist / oldDist;

                        accrualScale += newScale - 1.0f;

                        oldDist = newDist;

                        // Panning follows pointer index 0 only.
                        matrixTranslate[0] += event.getX() - curPointF.x;
                        matrixTranslate[1] += event.getY() - curPointF.y;

                        curPointF.set(event.getX(), event.getY());

                        resetMatrix();

                        if (!isEnableResetState) {
                            isEnableResetState = true;

                            if (controlEnableListener != null) {
                                controlEnableListener.onResetStateChanged(true);
                            }
                        }

                        if (!isEnablePositionResetState) {
                            isEnablePositionResetState = true;

                            if (controlEnableListener != null) {
                                controlEnableListener.onPositionStateChanged(true);
                            }
                        }

                        invalidate();
                    }
                } else if (isMoveMode) {
                    float newX = event.getX() - curPointF.x;
                    float newY = event.getY() - curPointF.y;

                    matrixTranslate[0] += newX;
                    matrixTranslate[1] += newY;

                    curPointF.set(event.getX(), event.getY());

                    resetMatrix();

                    if (!isEnableResetState) {
                        isEnableResetState = true;

                        if (controlEnableListener != null) {
                            controlEnableListener.onResetStateChanged(true);
                        }
                    }

                    if (!isEnablePositionResetState) {
                        isEnablePositionResetState = true;

                        if (controlEnableListener != null) {
                            controlEnableListener.onPositionStateChanged(true);
                        }
                    }

                    invalidate();
                } else {

                    // The first painting move starts a new path. Any redo history is dropped
                    // because it no longer follows from the current strokes.
                    if (curPath == null) {
                        curPath = new TouchPath();
                        curPath.reset();
                        undoPaths.clear();
                        curPath.setPathMode(procMode);
                        curPath.setEdgeMode(paintBrushStyle);
                        curPath.setStrockWidth(strockwidth / currentScale);
                        curPathList.add(curPath);
                        allPathList.add(curPath);

                        if (curPathList.size() >= curPathSize) {
                            curPathList.remove(0);
                        }

                        mPath.reset();
                        mPath.moveTo(curX, curY);

                        curPath.moveTo(curX, curY);
                        if (isEnableReDoState) {
                            isEnableReDoState = false;
                            if (controlEnableListener != null) {
                                controlEnableListener.onReDoStateChanged(false);
                            }
                        }

                        if (!isEnableResetState) {
                            isEnableResetState = true;

                            if (controlEnableListener != null) {
                                controlEnableListener.onResetStateChanged(true);
                            }
                        }

                        if (!isEnableUnDoState) {
                            isEnableUnDoState = true;

                            if (controlEnableListener != null) {
                                controlEnableListener.onUnDoStateChanged(true);
                            }
                        }

                        resetMatrix();
                    }

                    // Moves under 3 in image coordinates on both axes leave startPointF unchanged,
                    // so small moves add up until a segment is drawn.
                    float dy = Math.abs(startPointF.y - curY);
                    float dx = Math.abs(startPointF.x - curX);

                    if (dx >= 3 || dy >= 3) {
                        if (mListener != null) {
                            mListener.onTouchPointer(new PointF(event.getX(), event.getY()));
                        }

                        float endX = curX;
                        float endY = curY;
                        // The control point is the midpoint of the last point and this one, so
                        // each quadTo draws a straight segment.
                        float cX = (startPointF.x + endX) / 2;
                        float cY = (startPointF.y + endY) / 2;

                        mPath.quadTo(cX, cY, endX, endY);
                        curPath.quadTo(cX, cY, endX, endY);

                        touchStatus = TOUCH_MOVING_STATUS;

                        curPointF.set(event.getX(), event.getY());
                        startPointF.set(curX, curY);
                        isChanged = true;

                        invalidate();
                    }

                    mPath.addPoint(curX, curY);
                }

                break;
            case MotionEvent.ACTION_UP:

                // The next painting move starts a fresh TouchPath instead of extending this one.
                curPath = null;

                touchStatus = TOUCH_UP_STATUS;

                curPointF.set(event.getX(), event.getY());

                if (mListener != null) {
                    mListener.onColorSplashImageViewSinglePointerTouchUp(startPointF);
                }

                break;
        }

        return true;
    }

    /**
     * Zooms about the view centre.
     */
    public void resetMatrix() {
        resetMatrix(true, 0, 0);
    }

    /**
     * The total scale is clamped to 0.5..10 by rewriting matrixScale and zeroing accrualScale. For
     * example, 0.3 becomes a base of 0.5. The matrix scales about the pivot and then translates.
     */
    public void resetMatrix(boolean isDefPoint, float xPoint, float yPoint) {
        m_transformedPoints[0] = 0.0f;
        m_transformedPoints[1] = 0.0f;
        m_transformedPoints[2] = getWidth();
        m_transformedPoints[3] = getHeight();

        float matrixScaleTotal = this.matrixScale + this.accrualScale;

        if (matrixScaleTotal < 0.5f) {
            matrixScale = 0.5f;

            accrualScale = 0.0f;

            matrixScaleTotal = matrixScale;
        }

        if (matrixScaleTotal > 10.0f) {
            accrualScale = 0.0f;

            matrixScale = 10.0f;

            matrixScaleTotal = matrixScale;
        }

        if (isDefPoint) {
            zoomMatrix.setScale(matrixScaleTotal, matrixScaleTotal, m_transformedPoints[2] / 2f,
                    m_transformedPoints[3] / 2f);
        } else {
            zoomMatrix.setScale(matrixScaleTotal, matrixScaleTotal, xPoint,
                    yPoint);
        }

        zoomMatrix.postTranslate(matrixTranslate[0], matrixTranslate[1]);

        // The mapped corners are what onTouch uses to convert screen touches back into image
        // coordinates.
        zoomMatrix.mapPoints(m_transformedPoints);

        currentScale = matrixScaleTotal;
    }

    /**
     * Takes a separate code: 1 or 3 selects blurred edges and any other value, 2 included, selects
     * normal edges.
     */
    public void setPaintBrushStyle(int brushStyle) {
        if (brushStyle == 1 || brushStyle == 3) {
            paintBrushStyle = STYLE_BURRING_EDGE;

            sPaint.setMaskFilter(new BlurMaskFilter(MASK_BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL));
        } else {
            paintBrushStyle = STYLE_NORMAL_EDGE;

            sPaint.setMaskFilter(null);
        }
    }

    /**
     * Changes the mask filter only when the style differs from paintBrushStyle. It overwrites
     * paintBrushStyle, which is why onDraw restores the saved style. A value other than 1 or 2 is
     * stored without changing the filter.
     */
    public void setPaintEdgeStyle(int edgeStyle) {
        if (paintBrushStyle == edgeStyle) {
            return;
        }

        if (edgeStyle == STYLE_NORMAL_EDGE) {
            sPaint.setMaskFilter(null);
        } else if (edgeStyle == STYLE_BURRING_EDGE) {
            sPaint.setMaskFilter(new BlurMaskFilter(MASK_BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL));
        }

        paintBrushStyle = edgeStyle;
    }

    /**
     * Clears the whole canvas and copies the mask at the origin. With no usable mask, the canvas
     * is left untouched rather than cleared.
     */
    private void drawMaskBmp(Canvas curCanvas) {
        if (maskBitmap == null || maskBitmap.isRecycled()) {
            return;
        }

        curCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

        curCanvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public boolean isChanged() {
        return isChanged;
    }

    /**
     * Stops drawing and drops the bitmaps. The result is recycled only when asked, since a caller
     * may still hold it from getResultBitmap. The ring and the preview mask are recycled in every
     * case.
     */
    public void dispose(boolean isRecycleResult) {
        isRunning = false;

        srcBitmap = null;
        maskBitmap = null;
        curPath = null;
        resultCanvas = null;
        previewCanvas = null;

        if (isRecycleResult) {
            recycleBitmap(resultBitmap);
        }

        resultBitmap = null;

        recycleBitmap(circleBitmap);

        if (circleMaskBmp != null && !circleMaskBmp.isRecycled()) {
            circleMaskBmp.recycle();
        }

        circleMaskBmp = null;
    }

    public void setMoveMode(boolean open) {
        isMoveMode = open;
    }

    /**
     * Leaves result mode so the mask can be seen and edited.
     */
    public void setBlackAndWhiteMode(boolean open) {
        isBlackWhiteMode = open;

        isShowResultMode = false;

        invalidate();
    }

    /**
     * Also leaves result and move mode. The xfermode set here is the one the live stroke in onDraw
     * draws with.
     */
    public void setAddMode(boolean open) {
        isAddMode = open;

        isShowResultMode = false;
        isMoveMode = false;

        if (isAddMode) {
            procMode = MODE_ADD;

            sPaint.setXfermode(null);
        } else {
            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            procMode = MODE_DEL;
        }

        invalidate();
    }

    /**
     * Sets move mode on whatever the argument, so touches then pan rather than paint. The xfermode
     * is set to none for compositing.
     */
    public void setShowResultMode(boolean open) {
        isShowResultMode = open;

        isMoveMode = true;

        sPaint.setXfermode(null);

        invalidate();
    }

    /**
     * Each state callback fires only when its flag changes. onProcessFinish follows an undo replay
     * or a redo draw.
     */
    public interface SplashControlStateListener {
        void onProcessFinish();

        void onUnDoStateChanged(boolean isEnable);

        void onReDoStateChanged(boolean isEnable);

        void onResetStateChanged(boolean isEnable);

        void onPositionStateChanged(boolean isEnable);
    }

    /**
     * Called with the stroke point when a touch or zoom ends, and with the raw screen point for
     * each drawn stroke segment.
     */
    public interface ColorSplashImageViewOnTouch {
        void onColorSplashImageViewSinglePointerTouchUp(PointF pivot);

        void onTouchPointer(PointF touchPoint);
    }
}
