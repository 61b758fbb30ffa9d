/*
 * Composites a photo as a splash effect: one full copy of the photo drawn grayscale or through a
 * GPU filter, with a second copy in a different look shown only inside a mask bitmap (shape type)
 * or inside a finger-drawn stroke (touch type), plus background, frame and foreground overlays
 * loaded from files named in a JSON config. drawView renders to the screen and drawImage renders
 * the export behind saveBitmap; both delegate to bwDrawHandle when myStyleMode is B_W and to
 * filterDrawHandle otherwise, and both read the same bitmaps, matrices, mPath and mSplashInverse.
 * Overlays are placed by mImageMatrix and the photo copies by mMaskMatrix, so the touch gestures,
 * which change only mMaskMatrix, move, scale and rotate the photo under overlays that stay put.
 * Both matrices come from setImageBitmap or are built on the first drawView once a photo and a
 * background are loaded, so configFromJson and a photo setter are expected before drawing.
 */
package com.solrotec.melrenex.cutouteffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordavia.snappic.view.SplashShapeView;

import java.io.File;

import org.json.JSONObject;
import org.nordavia.instafilter.GPUFilter;
import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.filter.gpu.normal.GPUImagePixelationFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImagePolkaDotFilter;
import org.nordavia.lib.filter.listener.OnPostFilteredListener;
import org.nordavia.lib.view.redraw.DMReDrawView;

/**
 * mPaint, canvasWidth, canvasHeight and the xfermode fields used below are not declared in this
 * class and come from DMReDrawView or IEffect; mPaint is shared by every draw step, so each step
 * that sets a color filter or xfermode clears it again before the next bitmap is drawn.
 */
public class PasteView extends DMReDrawView implements IEffect {
    public static enum SplashType {
        shape, touch
    }

    /**
     * The style drawing actually uses: B_W selects bwDrawHandle, any other value selects
     * filterDrawHandle, which needs filterBitmap to show its filtered copy.
     */
    private StyleMode myStyleMode = StyleMode.B_W;
    // The style asked for last: a filter that returns after another style was asked for is dropped.
    private StyleMode askedStyleMode = StyleMode.B_W;

    public enum StyleMode {
        B_W, MOSAIC, POLKA_DOT
    }

    /**
     * shape cuts the second photo copy with mSplashMask; touch cuts it with mPath, stroked by
     * mPaint as set in setSplashType.
     */
    private SplashShapeView.SplashType mSplashType = SplashShapeView.SplashType.shape;

    /**
     * Last shape passed to loadSplashShape; it starts at 0, so the first loadSplashShape(0) call
     * counts as a repeat and only flips mSplashInverse.
     */
    private int curShapeMode = 0;
    /**
     * Drawn through mImageMatrix like the other overlays, so it stays fixed while gestures move
     * the photo.
     */
    private Bitmap mSplashMask;
    private Bitmap mSplashFrame;
    /**
     * The photo; never recycled by this class, so the caller keeps ownership of it.
     */
    private Bitmap mImageBitmap;
    /**
     * Output of the last finished GPU filter; owned here and recycled on each style change and in
     * destroy.
     */
    private Bitmap filterBitmap;
    /**
     * Scale that maps overlay bitmaps into view pixels, for example 0.667 for a 1080 px wide
     * background on a 720 px wide view.
     */
    private float mImageScale = 1.0f;
    /**
     * false: in B_W the base copy is gray and the cut-out copy keeps its color; true swaps the
     * two, and in the filter style it swaps which copy is filtered.
     */
    private boolean mSplashInverse = false;

    /**
     * Gesture states for onTouchEvent: DRAG moves the photo with one finger, ZOOM scales and
     * rotates it with two, and JUMP marks that a second finger just lifted so the next move
     * re-anchors instead of jumping.
     */
    protected static final int NONE = 0;
    protected static final int DRAG = 1;
    protected static final int JUMP = 2;
    protected static final int ZOOM = 3;
    protected int mode = NONE;
    /**
     * Finger position at the last applied drag step; each DRAG move translates by the difference
     * from this point and then resets it.
     */
    protected PointF mStart = new PointF();
    protected PointF mMid = new PointF();
    /**
     * Finger distance and angle at the previous ZOOM step; each move applies only the change since
     * then, so the updates add up instead of compounding from the gesture start.
     */
    protected float oldDist;
    protected float oldDegree;
    /**
     * Screen and export drawing for the B_W style, where the gray look comes from grayColorFilter
     * applied to mImageBitmap at draw time.
     */
    private DrawHandle bwDrawHandle = new DrawHandle() {
        // Layer order: background, full photo copy, then (shape) the masked second copy, frame and
        // foreground, or (touch) the second copy clipped to mPath.
        public void drawView(Canvas canvas) {

            // Background, mask, frame and foreground are reloaded here when missing or recycled,
            // because loadSplashShape and destroy recycle them; an empty file name skips the
            // reload and the layer is not drawn.
            if (mSplashBg == null || mSplashBg.isRecycled()) {
                if (!TextUtils.isEmpty(mSplashBgP)) {
                    mSplashBg = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + mSplashBgP);
                }
            }
            if (mSplashBg != null && !mSplashBg.isRecycled()) {
                canvas.drawBitmap(mSplashBg, mImageMatrix, mPaint);
                // Clears any filter left on the shared paint so the background draw cannot pass a
                // gray filter on to later steps.
                mPaint.setColorFilter(null);
            }
            if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                // Only the base copy that is meant to look gray gets the filter; the copy inside
                // the cut-out gets the opposite choice further down.
                if (!mSplashInverse) {
                    mPaint.setColorFilter(grayColorFilter);
                }
                canvas.drawBitmap(mImageBitmap, mMaskMatrix, mPaint);
                mPaint.setColorFilter(null);
            }

            if (mSplashType == SplashShapeView.SplashType.shape) {
                // 这里要把中间的部分剪掉
                int saved = canvas.saveLayer(0, 0, canvasWidth, canvasHeight, null, Canvas.ALL_SAVE_FLAG);
                // Inside the offscreen layer the second copy is drawn first and then the mask with
                // dstInXfermode over it, so only the layer pixels the mask lets through reach the
                // canvas when the layer is restored.
                if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                    if (mSplashInverse) {
                        mPaint.setColorFilter(grayColorFilter);
                    }
                    canvas.drawBitmap(mImageBitmap, mMaskMatrix, mPaint);
                    mPaint.setColorFilter(null);
                }
                // loadSplashShape nulls the mask for every shape except 0, so for those shapes
                // this is where the configured mask file comes back.
                if (mSplashMask == null || mSplashMask.isRecycled()) {
                    if (!TextUtils.isEmpty(mSplashMaskP)) {
                        mSplashMask = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + mSplashMaskP);
                    }
                }
                if (mSplashMask != null && !mSplashMask.isRecycled()) {
                    mPaint.setXfermode(dstInXfermode);
                    canvas.drawBitmap(mSplashMask, mImageMatrix, mPaint);
                    mPaint.setXfermode(null);
                }
                // Restoring merges the masked copy onto the base before the frame is drawn, so the
                // frame stays whole and is not cut by the mask.
                canvas.restoreToCount(saved);

                // loadSplashShape recycles the frame without nulling it, so the isRecycled check,
                // not the null check, is what triggers this reload.
                if (mSplashFrame == null || mSplashFrame.isRecycled()) {
                    if (!TextUtils.isEmpty(mSplashFrameP)) {
                        mSplashFrame = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + mSplashFrameP);
                    }
                }
                if (mSplashFrame != null && !mSplashFrame.isRecycled()) {
                    canvas.drawBitmap(mSplashFrame, mImageMatrix, mPaint);
                }

                if (mSplashFg == null || mSplashFg.isRecycled()) {
                    if (!TextUtils.isEmpty(mSplashFgP)) {
                        mSplashFg = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + mSplashFgP);
                    }
                }
                if (mSplashFg != null && !mSplashFg.isRecycled()) {
                    canvas.drawBitmap(mSplashFg, mImageMatrix, mPaint);
                    mPaint.setColorFilter(null);
                }
            }

            // The stroke is drawn first into the layer and the photo second with srcInXfermode, so
            // the photo appears only where the stroke painted; since touch_up clears mPath, this
            // shows only while a finger is down.
            if (mSplashType == SplashShapeView.SplashType.touch) {
                int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                        Canvas.ALL_SAVE_FLAG);
                canvas.drawPath(mPath, mPaint);
                mPaint.setXfermode(srcInXfermode);
                if (mSplashInverse) {
                    mPaint.setColorFilter(grayColorFilter);
                }
                canvas.drawBitmap(mImageBitmap, mMaskMatrix, mPaint);
                mPaint.setColorFilter(null);
                mPaint.setXfermode(null);
                canvas.restoreToCount(saved);
            }
        }

        // Renders the same layers into an export canvas of any width, scaling both matrices by the
        // width ratio; no overlay is reloaded here, so only bitmaps already in memory appear.
        public void drawImage(Canvas canvas) {

            int targetWidth = canvas.getWidth();
            int targetHeight = canvas.getHeight();

            // Width ratio between the export and the on-screen canvas, for example 1080 / 720 =
            // 1.5; the height follows because saveBitmap keeps the view's aspect ratio.
            float sx = (float) targetWidth / canvasWidth;

            Matrix targetMatrix = new Matrix();
            targetMatrix.set(mImageMatrix);
            Matrix maskMatrix = new Matrix();
            maskMatrix.set(mMaskMatrix);
            // postScale about the origin scales the placement as well as the size, so positions
            // keep their relative place in the larger output.
            targetMatrix.postScale(sx, sx);
            maskMatrix.postScale(sx, sx);

            if (mSplashBg != null && !mSplashBg.isRecycled()) {
                canvas.drawBitmap(mSplashBg, targetMatrix, mPaint);
                mPaint.setColorFilter(null);
            }

            if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                if (!mSplashInverse) {
                    mPaint.setColorFilter(grayColorFilter);
                }
                canvas.drawBitmap(mImageBitmap, maskMatrix, mPaint);
                mPaint.setColorFilter(null);
            }

            if (mSplashType == SplashShapeView.SplashType.shape) {
                // 这里要把中间的部分剪掉
                int saved = canvas.saveLayer(0, 0, targetWidth, targetHeight, null,
                        Canvas.ALL_SAVE_FLAG);
                if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                    if (mSplashInverse) {
                        mPaint.setColorFilter(grayColorFilter);
                    }
                    canvas.drawBitmap(mImageBitmap, maskMatrix, mPaint);
                    mPaint.setColorFilter(null);
                }

                if (mSplashMask != null && !mSplashMask.isRecycled()) {
                    mPaint.setXfermode(dstInXfermode);
                    canvas.drawBitmap(mSplashMask, targetMatrix, mPaint);
                    mPaint.setXfermode(null);
                }
                canvas.restoreToCount(saved);
                if (mSplashFrame != null && !mSplashFrame.isRecycled()) {
                    canvas.drawBitmap(mSplashFrame, targetMatrix, mPaint);
                }

                if (mSplashFg != null && !mSplashFg.isRecycled()) {
                    canvas.drawBitmap(mSplashFg, targetMatrix, mPaint);
                    mPaint.setColorFilter(null);
                }
            }

            if (mSplashType == SplashShapeView.SplashType.touch) {
                int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                        Canvas.ALL_SAVE_FLAG);
                canvas.drawPath(mPath, mPaint);
                mPaint.setXfermode(srcInXfermode);
                if (mSplashInverse) {
                    mPaint.setColorFilter(grayColorFilter);
                }
                canvas.drawBitmap(mImageBitmap, mImageMatrix, mPaint);
                mPaint.setColorFilter(null);
                mPaint.setXfermode(null);
                canvas.restoreToCount(saved);
            }
        }
    };

    /**
     * Drawing for MOSAIC and POLKA_DOT, where the second look is the precomputed filterBitmap
     * instead of a gray color filter; unlike bwDrawHandle it neither reloads overlays nor draws
     * the background or foreground.
     */
    private DrawHandle filterDrawHandle = new DrawHandle() {
        public void drawView(Canvas canvas) {

            // With mSplashInverse false the filtered copy is the base; if the filter has not
            // returned yet, nothing is drawn as the base.
            if (!mSplashInverse) {
                if (filterBitmap != null && !filterBitmap.isRecycled()) {
                    canvas.drawBitmap(filterBitmap, mMaskMatrix, mPaint);
                    mPaint.setColorFilter(null);
                }
            } else {
                if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                    canvas.drawBitmap(mImageBitmap, mMaskMatrix, mPaint);
                    mPaint.setColorFilter(null);
                }
            }

            if (mSplashType == SplashShapeView.SplashType.shape) {
                // 这里要把中间的部分剪掉
                int saved = canvas.saveLayer(0, 0, canvasWidth, canvasHeight, null, Canvas.ALL_SAVE_FLAG);
                // Here the mask is drawn plainly into the layer first and the photo copy goes on
                // top with srcInXfermode, which keeps the photo only where the mask has pixels.
                if (mSplashMask != null && !mSplashMask.isRecycled()) {
                    canvas.drawBitmap(mSplashMask, mImageMatrix, mPaint);
                }
                // 合并Mask和滤镜图片
                if (mSplashInverse) {
                    // Inverse puts the filtered copy inside the mask and the original outside; the
                    // other branch swaps them.
                    if (filterBitmap != null && !filterBitmap.isRecycled()) {
                        mPaint.setXfermode(srcInXfermode);
                        canvas.drawBitmap(filterBitmap, mMaskMatrix, mPaint);
                        mPaint.setColorFilter(null);
                        mPaint.setXfermode(null);
                    }
                } else {
                    if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                        mPaint.setXfermode(srcInXfermode);
                        canvas.drawBitmap(mImageBitmap, mMaskMatrix, mPaint);
                        mPaint.setColorFilter(null);
                        mPaint.setXfermode(null);
                    }
                }

                canvas.restoreToCount(saved);
                if (mSplashFrame != null && !mSplashFrame.isRecycled()) {
                    canvas.drawBitmap(mSplashFrame, mImageMatrix, mPaint);
                }
            }

            // The touch cut-out still uses grayColorFilter, not filterBitmap, so in inverse mode
            // the stroke shows gray while the base shows the original photo.
            if (mSplashType == SplashShapeView.SplashType.touch) {
                int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                        Canvas.ALL_SAVE_FLAG);
                canvas.drawPath(mPath, mPaint);
                mPaint.setXfermode(srcInXfermode);
                if (mSplashInverse) {
                    mPaint.setColorFilter(grayColorFilter);
                }
                canvas.drawBitmap(mImageBitmap, mMaskMatrix, mPaint);
                mPaint.setColorFilter(null);
                mPaint.setXfermode(null);
                canvas.restoreToCount(saved);
            }
        }

        // Export counterpart of drawView in this handle, with the same width-ratio scaling of both
        // matrices as the B_W export.
        public void drawImage(Canvas canvas) {

            int targetWidth = canvas.getWidth();
            int targetHeight = canvas.getHeight();

            float sx = (float) targetWidth / canvasWidth;

            Matrix targetMatrix = new Matrix();
            targetMatrix.set(mImageMatrix);
            Matrix maskMatrix = new Matrix();
            maskMatrix.set(mMaskMatrix);
            targetMatrix.postScale(sx, sx);
            maskMatrix.postScale(sx, sx);

            if (!mSplashInverse) {
                if (filterBitmap != null && !filterBitmap.isRecycled()) {
                    canvas.drawBitmap(filterBitmap, maskMatrix, mPaint);
                    mPaint.setColorFilter(null);
                }
            } else {
                if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                    canvas.drawBitmap(mImageBitmap, maskMatrix, mPaint);
                    mPaint.setColorFilter(null);
                }
            }

            if (mSplashType == SplashShapeView.SplashType.shape) {
                // 这里要把中间的部分剪掉
                int saved = canvas.saveLayer(0, 0, targetWidth, targetHeight, null, Canvas.ALL_SAVE_FLAG);
                if (mSplashMask != null && !mSplashMask.isRecycled()) {
                    canvas.drawBitmap(mSplashMask, targetMatrix, mPaint);
                }

                // 合并Mask和滤镜图片
                if (mSplashInverse) {
                    if (filterBitmap != null && !filterBitmap.isRecycled()) {
                        mPaint.setXfermode(srcInXfermode);
                        canvas.drawBitmap(filterBitmap, maskMatrix, mPaint);
                        mPaint.setColorFilter(null);
                        mPaint.setXfermode(null);
                    }
                } else {
                    if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
                        mPaint.setXfermode(srcInXfermode);
                        canvas.drawBitmap(mImageBitmap, maskMatrix, mPaint);
                        mPaint.setColorFilter(null);
                        mPaint.setXfermode(null);
                    }
                }

                canvas.restoreToCount(saved);
                if (mSplashFrame != null && !mSplashFrame.isRecycled()) {
                    canvas.drawBitmap(mSplashFrame, targetMatrix, mPaint);
                }
            }

            if (mSplashType == SplashShapeView.SplashType.touch) {
                int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                        Canvas.ALL_SAVE_FLAG);
                canvas.drawPath(mPath, mPaint);
                mPaint.setXfermode(srcInXfermode);
                if (mSplashInverse) {
                    mPaint.setColorFilter(grayColorFilter);
                }
                canvas.drawBitmap(mImageBitmap, mImageMatrix, mPaint);
                mPaint.setColorFilter(null);
                mPaint.setXfermode(null);
                canvas.restoreToCount(saved);
            }
        }
    };

    /**
     * Folder holding the overlay files; each overlay is loaded from this folder joined with its
     * file name.
     */
    private String prefixPath;
    /**
     * Overlay file names from the JSON config, kept so that recycled overlays can be reloaded
     * during drawing.
     */
    private String mSplashFrameP;
    private String mSplashMaskP;
    private String mSplashBgP;
    private String mSplashFgP;

    private Bitmap mSplashBg;

    private Bitmap mSplashFg;

    /**
     * Reads the four overlay file names from keys s_frame, s_mask, s_bg and s_fg and loads them at
     * once; loading is in its own try so a parse failure still attempts loading with the names
     * held before.
     */
    public void configFromJson(String prefixPath, String json) {
        try {
            // Set before parsing so the folder is recorded even when the JSON cannot be parsed.
            this.prefixPath = prefixPath;
            JSONObject jsonBase = new JSONObject(json);
            // getString turns a missing key into an empty name, which the lazy reloads in
            // bwDrawHandle skip.
            mSplashFrameP = getString(jsonBase, "s_frame");
            mSplashMaskP = getString(jsonBase, "s_mask");
            mSplashBgP = getString(jsonBase, "s_bg");
            mSplashFgP = getString(jsonBase, "s_fg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mSplashFrame = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + mSplashFrameP);
            mSplashMask = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + mSplashMaskP);
            mSplashBg = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + mSplashBgP);
            mSplashFg = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + mSplashFgP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the effect at targetWidth with the view's aspect ratio; it returns null when the
     * view has no size yet or when rendering throws.
     */
    public Bitmap saveBitmap(int targetWidth) {
        try {
            int oldWidth = this.getWidth();
            int oldHeight = this.getHeight();
            if (oldWidth > 0 && oldHeight > 0) {
                // Height is targetWidth divided by the view's width/height ratio: a 720 x 960 view
                // and targetWidth 1080 give 1080 / 0.75 = 1440.
                Bitmap result = Bitmap.createBitmap(targetWidth,
                        (int) ((float) targetWidth / ((float) oldWidth / (float) oldHeight)),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Matrix matrix = new Matrix();
                if (mImageMatrix != null) {
                    matrix.set(mImageMatrix);
                    float sx = (float) targetWidth / (float) oldWidth;
                    matrix.postScale(sx, sx);
                }
                // drawImage takes its scale from canvasWidth and the canvas it is given, not from
                // the local matrix built above.
                drawImage(canvas);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the photo and calls loadSplashShape(1); since curShapeMode becomes 1, a second setBody
     * call takes the repeat branch there and flips mSplashInverse instead of reloading.
     */
    public void setBody(Bitmap image, RectF rect) {
        this.mImageBitmap = image;
        loadSplashShape(1);
        invalidate();
    }

    /**
     * Places the background, mask, frame and foreground; built once and never changed by gestures.
     */
    private Matrix mImageMatrix;
    /**
     * Places both photo copies; the gesture methods change it, so dragging moves the photo under
     * the overlays.
     */
    private Matrix mMaskMatrix;

    /**
     * Parses the value as a string and returns 0 when the key is missing or not a number.
     */
    private float getFloat(JSONObject json, String key) {
        float o = 0;
        try {
            o = Float.valueOf(json.getString(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Returns an empty string when the key is missing instead of throwing.
     */
    private String getString(JSONObject json, String key) {
        String o = "";
        try {
            o = json.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    private int getInt(JSONObject json, String key) {
        int o = 0;
        try {
            o = Integer.valueOf(json.getString(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Builds both matrices once, on the first draw where both the photo and the background are
     * loaded; until then they stay null, and later size changes do not rebuild them.
     */
    private void lazyTransMatrix(int width, int height) {
        try {
            if (mSplashBg == null || mSplashBg.isRecycled()) {
                mSplashBg = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + mSplashBgP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        float sx, sxHead;
        if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
            if (mSplashBg != null && !mSplashBg.isRecycled()) {
                if (mImageMatrix == null) {
                    // Fits the background inside the view from the top-left corner: a 720 x 1280
                    // view is taller than a 1080 x 1080 background (1.78 > 1), so sx = 1080 / 720
                    // = 1.5 and the background is drawn 720 px wide; a 720 x 720 view with a 1000
                    // x 2000 background gives sx = 2000 / 720 and a 720 px height.
                    float backgroundRatio = (float) mSplashBg.getHeight() / mSplashBg.getWidth();
                    boolean isHeightAdaption = (float) height / width > backgroundRatio;
                    sx = isHeightAdaption ? (float) mSplashBg.getWidth() / width : (float) mSplashBg.getHeight()
                            / height;
                    // The same contain-fit is applied to the photo to get sxHead for mMaskMatrix,
                    // so the photo copies fit the view on their own scale, apart from the
                    // background.
                    backgroundRatio = (float) mImageBitmap.getHeight() / mImageBitmap.getWidth();
                    isHeightAdaption = (float) height / width > backgroundRatio;
                    sxHead = isHeightAdaption ? (float) mImageBitmap.getWidth() / width : (float) mImageBitmap
                            .getHeight() / height;
                    mImageMatrix = new Matrix();
                    mMaskMatrix = new Matrix();
                    mImageScale = 1.0f / sx;
                    mImageMatrix.postScale(mImageScale, mImageScale);
                    mMaskMatrix.postScale(1.0f / sxHead, 1.0f / sxHead);
                }
            }
        }
    }

    /**
     * Supplies both matrices directly, which makes lazyTransMatrix skip its fit because
     * mImageMatrix is no longer null.
     */
    public void setImageBitmap(Bitmap photoBitmap, float scaleHead, float scale) {
        this.mImageBitmap = photoBitmap;
        mImageMatrix = new Matrix();
        mImageMatrix.postScale(scale, scale);
        mImageScale = scale;
        mMaskMatrix = new Matrix();
        mMaskMatrix.postScale(scaleHead, scaleHead);
    }

    public PasteView(Context context) {
        this(context, null);
    }

    public PasteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The gray color filter is built here, so it exists before any draw.
     */
    public PasteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColorMatrix();
    }

    private ColorMatrixColorFilter grayColorFilter;

    /**
     * Saturation 0 turns every color to its gray value; the same filter instance is reused for
     * every gray draw.
     */
    private void initColorMatrix() {
        ColorMatrix mGrayMatrix = new ColorMatrix();
        mGrayMatrix.setSaturation(0);
        grayColorFilter = new ColorMatrixColorFilter(mGrayMatrix);
    }

    /**
     * A 12 px round stroke is set only for touch mode. Switching back to shape fills again, so
     * shape 0's mask is a filled rectangle.
     */
    public void setSplashType(SplashShapeView.SplashType splashType) {
        this.mSplashType = splashType;
        if (splashType == SplashShapeView.SplashType.touch) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(12.0f);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * A new shape frees the current mask and frame; only shape 0 builds replacements in code, and
     * for any other shape bwDrawHandle reloads the configured mask and frame files on its next
     * draw.
     */
    public void loadSplashShape(int shapeMode) {
        // Choosing the current shape again flips which side of the cut-out is gray.
        if (shapeMode == curShapeMode) {
            setSplashInverse();
            return;
        }
        if (mSplashMask != null && !mSplashMask.isRecycled()) {
            mSplashMask.recycle();
        }
        mSplashMask = null;
        if (mSplashFrame != null && !mSplashFrame.isRecycled()) {
            mSplashFrame.recycle();
        }
        // Shape 0 builds a 68 x 90 mask with a rectangle inset by 1 px, and a frame of the same
        // size that is all white except that inner rectangle, leaving a 1 px white border.
        if (shapeMode == 0) {
            mSplashMask = Bitmap.createBitmap(68, 90, Bitmap.Config.ARGB_8888);
            mSplashFrame = Bitmap.createBitmap(68, 90, Bitmap.Config.ARGB_8888);
            Canvas cMask = new Canvas(mSplashMask);
            Canvas cFrame = new Canvas(mSplashFrame);
            // The white color stays on the shared paint afterwards, so later stroke drawing for
            // touch mode also uses it.
            mPaint.setColor(Color.WHITE);
            cMask.drawRect(1, 1, 68 - 1, 90f - 1, mPaint);
            cFrame.drawColor(Color.WHITE);
            mPaint.setXfermode(clearXfermode);
            cFrame.drawRect(1, 1, 68 - 1, 90f - 1, mPaint);
            mPaint.setXfermode(null);
        }
        curShapeMode = shapeMode;
        invalidate();
    }

    /**
     * Records the request first so that filter callbacks from earlier requests can tell they are
     * out of date.
     */
    public void setStyleMode(StyleMode styleMode) {
        askedStyleMode = styleMode;
        if (this.myStyleMode == styleMode) {
            return;
        }
        // B_W takes effect at once. The other styles set myStyleMode only when the async filter
        // returns, and only if no other style was asked for meanwhile, so until then drawing
        // keeps the old style. A repeated request made in that window starts another filter.
        if (styleMode == StyleMode.B_W) {
            this.myStyleMode = StyleMode.B_W;
            // Dropping the filtered copy is enough for B_W, because bwDrawHandle builds its gray
            // look at draw time.
            if (filterBitmap != null && !filterBitmap.isRecycled()) {
                filterBitmap.recycle();
                filterBitmap = null;
            }
            invalidate();
        } else if (styleMode == StyleMode.MOSAIC) {
            if (mImageBitmap == null || mImageBitmap.isRecycled()) {
                return;
            }
            // The old filtered copy is freed before the new filter starts; when switching between
            // MOSAIC and POLKA_DOT, myStyleMode keeps the old style meanwhile, so the filter
            // handle draws with no filtered base until the callback arrives.
            if (filterBitmap != null && !filterBitmap.isRecycled()) {
                filterBitmap.recycle();
                filterBitmap = null;
            }
            GPUImagePixelationFilter filter = new GPUImagePixelationFilter();
            filter.setOutBitmap(true);
            // Pixel blocks are 0.04 of the image width, so about 25 blocks span the image.
            filter.setFractionalWidthOfPixel(0.04f);
            GPUFilter.asyncFilterForFilter(mImageBitmap, filter, new OnPostFilteredListener() {
                public void postFiltered(Bitmap bitmap) {
                    if (askedStyleMode != StyleMode.MOSAIC) return;
                    filterBitmap = bitmap;
                    myStyleMode = StyleMode.MOSAIC;
                    invalidate();
                }
            });
        } else if (styleMode == StyleMode.POLKA_DOT) {
            if (mImageBitmap == null || mImageBitmap.isRecycled()) {
                return;
            }
            if (filterBitmap != null && !filterBitmap.isRecycled()) {
                filterBitmap.recycle();
                filterBitmap = null;
            }
            GPUImagePolkaDotFilter filter = new GPUImagePolkaDotFilter();
            filter.setOutBitmap(true);
            filter.setFractionalWidthOfPixel(0.04f);
            filter.setDotScaling(0.8f);
            GPUFilter.asyncFilterForFilter(mImageBitmap, filter, new OnPostFilteredListener() {
                public void postFiltered(Bitmap bitmap) {
                    if (askedStyleMode != StyleMode.POLKA_DOT) return;
                    filterBitmap = bitmap;
                    myStyleMode = StyleMode.POLKA_DOT;
                    invalidate();
                }
            });
        }
    }

    /**
     * Places the photo relative to the mask in image pixels, by shape, then applies mImageScale
     * last to go from image to view pixels.
     */
    private void resetMaskMatrix() {
        mMaskMatrix = new Matrix();
        if (mImageBitmap != null && !mImageBitmap.isRecycled()
                && mSplashMask != null && !mSplashMask.isRecycled()) {
            int iw = mImageBitmap.getWidth();
            int ih = mImageBitmap.getHeight();

            // Default scale makes the mask half as wide as the photo, or half as tall when the
            // photo is landscape: a 1000 x 800 photo with a 68 x 90 mask gives 800 / 180 = 4.44, a
            // mask 302 x 400.
            float scale = iw / (2f * mSplashMask.getWidth());
            if (iw > ih) {
                scale = ih / (2f * mSplashMask.getHeight());
            }
            // Shape 2 scales the mask width to the shorter photo side and shifts along the longer
            // one by half the difference: a 600 x 900 photo shifts down (900 - 600) / 2 = 150.
            if (this.curShapeMode == 2) {
                if (iw < ih) {
                    scale = iw / (float) mSplashMask.getWidth();
                    mMaskMatrix.postScale(scale, scale);
                    mMaskMatrix.postTranslate(0, (ih - iw) / 2f);
                } else {
                    scale = ih / (float) mSplashMask.getWidth();
                    mMaskMatrix.postScale(scale, scale);
                    mMaskMatrix.postTranslate((iw - ih) / 2f, 0);
                }
            } else if (this.curShapeMode == 4 || this.curShapeMode == 5 || this.curShapeMode == 6) {
                if (iw < ih) {
                    scale = iw / 1.3f / (float) mSplashMask.getWidth();
                    mMaskMatrix.postScale(scale, scale);
                    float[] pos = new float[2];
                    pos[0] = mSplashMask.getWidth();
                    pos[1] = mSplashMask.getHeight();
                    mMaskMatrix.mapPoints(pos);
                    mMaskMatrix.postTranslate((iw - pos[0]) / 2f, (ih - pos[1]) / 2f);
                } else {
                    scale = ih / 1.3f / (float) mSplashMask.getHeight();
                    mMaskMatrix.postScale(scale, scale);
                    float[] pos = new float[2];
                    pos[0] = mSplashMask.getWidth();
                    pos[1] = mSplashMask.getHeight();
                    mMaskMatrix.mapPoints(pos);
                    mMaskMatrix.postTranslate((iw - pos[0]) / 2f, (ih - pos[1]) / 2f);
                }
            } else {
                // Every other shape is scaled, moved to a fifth of the width and a quarter of the
                // height, then turned by -15 degrees about the origin.
                mMaskMatrix.postScale(scale, scale);
                mMaskMatrix.postTranslate(iw / 5.0f, ih / 4.0f);
                mMaskMatrix.postRotate(-15);
            }
        }
        mMaskMatrix.postScale(this.mImageScale, this.mImageScale);
    }

    /**
     * One implementation per look; drawView and drawImage choose between them on myStyleMode
     * alone.
     */
    private interface DrawHandle {
        void drawImage(Canvas canvas);
        void drawView(Canvas canvas);
    }

    /**
     * Recycles every bitmap this view created or loaded, but not mImageBitmap; overlays recycled
     * here are reloaded if bwDrawHandle draws again.
     */
    public void destroy() {
        if (mSplashMask != null && !mSplashMask.isRecycled()) {
            mSplashMask.recycle();
        }
        mSplashMask = null;
        if (mSplashFrame != null && !mSplashFrame.isRecycled()) {
            mSplashFrame.recycle();
        }
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            filterBitmap.recycle();
        }
        if (mSplashBg != null && !mSplashBg.isRecycled()) {
            mSplashBg.recycle();
            mSplashBg = null;
        }
        if (mSplashFg != null && !mSplashFg.isRecycled()) {
            mSplashFg.recycle();
            mSplashFg = null;
        }
        filterBitmap = null;
    }

    public void setSplashInverse() {
        mSplashInverse = !mSplashInverse;
        invalidate();
    }

    /**
     * Builds the matrices if needed, then draws with the handle for the current style; any
     * exception is printed and the frame is left as drawn so far.
     */
    public void drawView(Canvas canvas) {

        try {
            int targetWidth = canvas.getWidth();
            int targetHeight = canvas.getHeight();

            // An unsized canvas would give a division by zero in the fit done by lazyTransMatrix,
            // so nothing is drawn.
            if (targetWidth <= 0 || targetHeight <= 0) {
                return;
            }
            lazyTransMatrix(targetWidth, targetHeight);
            
            if (myStyleMode == StyleMode.B_W) {
                bwDrawHandle.drawView(canvas);
            } else {
                filterDrawHandle.drawView(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike drawView this neither builds the matrices nor catches exceptions; saveBitmap catches
     * them instead.
     */
    public void drawImage(Canvas canvas) {
        if (myStyleMode == StyleMode.B_W) {
            bwDrawHandle.drawImage(canvas);
        } else {
            filterDrawHandle.drawImage(canvas);
        }
    }

    /**
     * Position of the first pointer for the current event, reused to avoid allocating a point per
     * event.
     */
    protected PointF mCurPoint = new PointF();

    /**
     * Returns true for every event so this view keeps receiving the whole gesture; each move both
     * extends mPath and, depending on mode, moves, scales or rotates the photo, whatever the
     * splash type.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 当手指在屏幕上滑动时,不断的调用DrawView()函数，导致界面不断的刷新
        mCurPoint.set(event.getX(), event.getY()); // 获取手指这一刻的坐标点
        try {
            // Masking the action lets pointer down and up events of second fingers reach their own
            // cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // 手指按在屏幕上，加入path路径
                    touch_start(mCurPoint);
                    mode = DRAG;
                    // 记录初始位置
                    mStart.set(mCurPoint.x, mCurPoint.y);
                    break;
                case MotionEvent.ACTION_UP:
                    // 手指离开屏幕，设置path
                    touch_up();
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // After one of two fingers lifts, the remaining finger's coordinates can
                    // differ from mStart, so the next move only re-anchors.
                    mode = JUMP;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // 记录第一个点
                    if (event.getActionIndex() < 1) {
                        mStart.set(mCurPoint.x, mCurPoint.y);
                    }
                    // 获取两指间初始距离
                    oldDist = (float) spacing(event);
                    // Angle of the line between the first two pointers, the reference for the
                    // rotation applied on the next move.
                    oldDegree = rotation(event);
                    mode = ZOOM;
                    // 获取中点
                    midPoint(mMid, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 手指在屏幕上滑动，加入path
                    touch_move(mCurPoint);
                    // 记录当前手指位置与初始手指位置间的距离
                    float movedDistanceX = mCurPoint.x - mStart.x;
                    float movedDistanceY = mCurPoint.y - mStart.y;
                    if (mode == DRAG) {
                        // Applies only the step since the last move, for example a finger going
                        // from (100, 100) to (112, 95) shifts the photo by (12, -5).
                        postTranslate(movedDistanceX, movedDistanceY);
                        // 记录当前位置为初始位置，以便于进行下次位移记录
                        mStart.set(mCurPoint.x, mCurPoint.y);
                    }
                    // Re-anchors to the current finger without moving the photo, then continues as
                    // a normal drag from the next move.
                    if (mode == JUMP) {
                        mode = DRAG;
                        mStart.set(mCurPoint.x, mCurPoint.y);
                    }
                    if (mode == ZOOM) {
                        // 获取当前两个手指间的距离
                        float newDist = (float) spacing(event);
                        midPoint(mMid, event);
                        // 获得缩放倍数
                        float scale = newDist / oldDist;
                        // Scale is the ratio of finger distances: fingers moving from 200 px to
                        // 300 px apart scale the photo by 1.5 about their midpoint.
                        postScale(scale);
                        oldDist = newDist;

                        float newDegree = rotation(event);
                        // A step across ±180 degrees gives a difference near ±358, which rotates
                        // to the same place as the small step it stands for.
                        float scaleDegree = newDegree - oldDegree;
                        postRotation(scaleDegree);
                        oldDegree = newDegree;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 获取两手指间的距离
     *
     * @param event
     * @return
     */
    private double spacing(MotionEvent event) {
        // Straight-line distance between the first two pointers; it needs at least two pointers,
        // which holds in ZOOM mode.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * 获取二指间的中点
     *
     * @param point
     * @param event
     */
    private void midPoint(PointF point, MotionEvent event) {
        // The midpoint of the first two pointers is the pivot for postScale and postRotation.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives the angle in radians from -pi to pi, converted here to degrees.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Changes mMaskMatrix, so the photo copies move while the overlays stay put; a null matrix
     * throws here and is caught in onTouchEvent.
     */
    public void postTranslate(float moveX, float moveY) {
        mMaskMatrix.postTranslate(moveX, moveY);
        invalidate();
    }

    /**
     * Pivoting on mMid keeps the point between the fingers fixed on screen while scaling.
     */
    public void postScale(float scale) {
        mMaskMatrix.postScale(scale, scale, mMid.x, mMid.y);
        invalidate();
    }

    public void postRotation(float scaleDegree) {
        mMaskMatrix.postRotate(scaleDegree, mMid.x, mMid.y);
        invalidate();
    }

    /**
     * Finger stroke for touch mode, drawn with mPaint's 12 px round stroke and used by both
     * handles to cut out the second photo copy.
     */
    private Path mPath = new Path(); // 路径
    private float mX, mY;
    /**
     * Moves under 4 px on both axes are not added to the path, which keeps it from filling with
     * tiny segments.
     */
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * Each new touch starts a fresh path at the finger.
     */
    private void touch_start(PointF cur) {
        mPath.reset();
        mPath.moveTo(cur.x, cur.y);
        mX = cur.x;
        mY = cur.y;
    }

    /**
     * A skipped move leaves mX and mY unchanged, so small moves add up until one axis reaches 4
     * px.
     */
    private void touch_move(PointF cur) {
        float dx = Math.abs(cur.x - mX);
        float dy = Math.abs(cur.y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves to the midpoint with the last point as control: last (100, 100) and finger
            // (110, 102) add a curve to (105, 101), which smooths the stroke.
            mPath.quadTo(mX, mY, (cur.x + mX) / 2, (cur.y + mY) / 2);
            mX = cur.x;
            mY = cur.y;
        }
    }

    /**
     * The stroke is emptied when the finger lifts, so the touch cut-out shows only while a finger
     * is down.
     */
    private void touch_up() {
        mPath.lineTo(mX, mY);
        // 清空路径
        mPath.reset();
    }
}
