/*
 * Draws a body bitmap over a shaded background, fills the body's shape with a second picture faded
 * toward the top, then lightens the result with a grayscale copy of the body. Touch goes through
 * NormalGestureDetector, whose callbacks post translate, scale and rotate steps onto the shared
 * transform matrix and redraw. configFromJson names the picture file, and setBody supplies the
 * body and clears what was derived from the old one. onDraw builds the matrix and the cached
 * bitmaps lazily before compositing. saveBitmap runs the same drawing into a new bitmap of a
 * requested width.
 */
package com.solrotec.melrenex.cutouteffect.stuffBody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solrotec.melrenex.cutouteffect.IEffect;

import java.io.File;

import org.json.JSONObject;
import org.nordavia.lib.bitmap.DMBitmapUtil;

public class StuffBodyView extends View implements IEffect {
    private String prefixPath, back;
    /**
     * stuff is the picture read from file; stuffResult is that picture stretched to the drawing
     * size with its top cleared; grayBitmap is a desaturated copy of the body. The two derived
     * bitmaps are rebuilt on draw when null or recycled.
     */
    private Bitmap bodyBitmap, stuff,grayBitmap;
    private Bitmap stuffResult;

    private Paint paint = new Paint();
    private PorterDuffXfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private PorterDuffXfermode screenXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    private ColorMatrixColorFilter grayFilter;

    /**
     * Maps body pixels to view pixels; null until the first draw with a body, and reset by
     * setBody.
     */
    private Matrix transform;
    private NormalGestureDetector gestureDetector;

    public StuffBodyView(Context context) {
        super(context);
        init(context);
    }

    public StuffBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StuffBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        try {
            gestureDetector = new NormalGestureDetector(new NormalGestureDetector.NormalGListenerImpl() {
                @Override
                public void normalTranslate(float dx, float dy) {
                    // While transform is still null this call throws; the exception is caught and
                    // printed, so gestures before the first drawn body change nothing.
                    try {
                        transform.postTranslate(dx, dy);
                        invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void normalScale(float scaling, float scale_midX, float scale_midY) {
                    try {
                        transform.postScale(scaling, scaling,  scale_midX, scale_midY);
                        invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void normalRotate(float addeDegree, float mid_x, float mid_y) {
                    try {
                        transform.postRotate(addeDegree, mid_x, mid_y);
                        invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            paint.setDither(true);
            paint.setAntiAlias(true);

            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 maps each color to its gray level.
            cm.setSaturation(0);
            grayFilter = new ColorMatrixColorFilter(cm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return gestureDetector.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            int width = getWidth();
            int height = getHeight();
            // Before layout the size is zero and nothing is drawn.
            if (width <= 0 || height <= 0) return;
            lazyTransMatrix(width, height);
            innerDraw(canvas, transform, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void innerDraw(Canvas canvas, Matrix mMatrix, int width, int height) {
        // White base, then a translucent black gradient that fades out over the top third of the
        // height.
        canvas.drawColor(0xffffffff);
        //绘制背景
        paint.setShader(new LinearGradient(width / 2f, 0, width / 2f,
                height / 3f, new int[]{0x88000000, 0},
                new float[]{0f, 1f}, Shader.TileMode.CLAMP));

        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);

        if (bodyBitmap == null)
            return;
        else if (bodyBitmap.isRecycled()) {
            try {
                // A recycled body is reloaded from a fixed file in external storage; if that fails
                // or yields nothing, only the background is drawn.
                bodyBitmap = DMBitmapUtil.getImageFromSDFile(getContext(), Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "just.tmp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bodyBitmap == null || bodyBitmap.isRecycled()) return;

        // An offscreen layer, so SRC_IN and SCREEN blend only with the body drawn in it and not
        // with the background.
        int layerid = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(bodyBitmap, mMatrix, paint);

        //绘制stuff
        if ((stuff == null || stuff.isRecycled()) && !TextUtils.isEmpty(back))
            stuff = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + back);

        // Built once and cached at the size of this draw; later draws, including saveBitmap,
        // stretch the cached copy to their own rectangle.
        if (stuff != null && (stuffResult == null || stuffResult.isRecycled())) {
            Bitmap stuffClone = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas stuffCanvas = new Canvas(stuffClone);
            stuffCanvas.drawBitmap(stuff, null, new RectF(0, 0, width, height), paint);
            //绘制渐变
            LinearGradient linearGradient = new LinearGradient(width / 2f, 0, width / 2f,
                    height, new int[]{0x00000000, 0x00000000, 0xffffffff, 0xffffffff},
                    new float[]{0f, 0.45f, 0.55f, 1f}, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
            // DST_IN keeps the stuff only where the gradient is opaque: with a height of 1000,
            // rows 0 to 450 are cleared, rows 550 to 1000 are kept, and the rows between fade.
            paint.setXfermode(dstInXfermode);
            stuffCanvas.drawRect(0, 0, stuffClone.getWidth(),
                    stuffClone.getHeight(), paint);
            paint.setShader(null);
            paint.setXfermode(null);
            stuffResult = stuffClone;
        }
        if (stuffResult != null && !stuffResult.isRecycled()) {
            // SRC_IN draws the stuff only where the layer already holds the body, using the body's
            // alpha as a mask, so the body's own colors are replaced.
            paint.setXfermode(srcInXfermode);
            canvas.drawBitmap(stuffResult, null, new RectF(0, 0, width, height), paint);
            paint.setXfermode(null);
        }
        //绘制黑白图
        if (grayBitmap == null || grayBitmap.isRecycled()) {
            // Gray copy at the body's own size, drawn later with the same matrix so it lines up
            // with the body.
            Bitmap bitmap = Bitmap.createBitmap(bodyBitmap.getWidth(), bodyBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas grayCanvas = new Canvas(bitmap);
            paint.setColorFilter(grayFilter);
            grayCanvas.drawBitmap(bodyBitmap, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
            paint.setColorFilter(null);
            grayBitmap = bitmap;
        }
        if (grayBitmap != null && !grayBitmap.isRecycled()) {
            // SCREEN never gives a result darker than either input, so the gray body shows where
            // the stuff was cleared and brightens the stuff elsewhere.
            paint.setXfermode(screenXfermode);
            canvas.drawBitmap(grayBitmap, mMatrix, paint);
            paint.setXfermode(null);
        }
        // Merges the layer back over the background.
        canvas.restoreToCount(layerid);
    }

    private void lazyTransMatrix(int width, int height) {
        if (bodyBitmap != null && !bodyBitmap.isRecycled() && transform == null) {
            transform = new Matrix();
            // Fits the body to the view width and aligns it to the bottom: a 540x800 body in a
            // 1080x1920 view scales by 2 and moves down by 1920 - 1600 = 320, and the x offset
            // comes out 0.
            float scale = width / (float) bodyBitmap.getWidth();
            transform.postScale(scale, scale);
            transform.postTranslate((width - scale * bodyBitmap.getWidth()) / 2, height - scale * bodyBitmap.getHeight());
        }
    }

    @Override
    public void configFromJson(String prefixPath, String json) {
        try {
            this.prefixPath = prefixPath;
            JSONObject jsonObject = new JSONObject(json);
            // A missing backPath becomes an empty name, so no picture is loaded; invalid JSON
            // leaves the old name but still keeps the new prefix.
            this.back = getString(jsonObject, "backPath");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getString(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public Bitmap saveBitmap(int saveSize) {
        try {
            int width = getWidth();
            int height = getHeight();
            if (width <= 0 || height <= 0) return null;
            int result_w = saveSize;
            // Keeps the view's aspect ratio: a 1080x1920 view saved at 540 gives 540 / 0.5625 =
            // 960 rows.
            int result_h = (int) (saveSize / ((width / (float) height)));
            Bitmap result_bitmap = Bitmap.createBitmap(result_w, result_h,
                    Bitmap.Config.ARGB_8888);
            Canvas result_canvas = new Canvas(result_bitmap);
            Matrix matrix = new Matrix();
            if (transform != null) {
                // The view matrix scaled by the width ratio (540 / 1080 = 0.5 in that example)
                // places the body as it appears on screen; with no transform yet, the identity
                // matrix is used.
                matrix.set(transform);
                float scale = result_w / (float) width;
                matrix.postScale(scale, scale);
            }
            innerDraw(result_canvas, matrix, result_bitmap.getWidth(), result_bitmap.getHeight());
            return result_bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setBody(Bitmap body, RectF rectF) {
        // transform and grayBitmap are derived again from the new body on the next draw;
        // stuffResult depends only on the view size and is kept.
        this.bodyBitmap = body;
        transform = null;
        grayBitmap = null;
        invalidate();
    }

    @Override
    public void destroy() {
        try {
            // Only stuff is recycled and cleared; back is kept, so the next draw reloads the
            // picture.
            if (stuff != null && !stuff.isRecycled()) {
                stuff.recycle();
                stuff = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
