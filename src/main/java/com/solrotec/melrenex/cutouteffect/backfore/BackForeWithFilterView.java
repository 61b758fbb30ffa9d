/*
 * Composites a cut-out subject bitmap between an optional background and foreground image. It
 * applies one of several effects chosen by an integer type read from a JSON config, and lets the
 * user move, scale and rotate the subject by touch. configFromJson must run before setBody,
 * because setBody reads the filter type and file paths to pick and start a pre-filter on the
 * subject. onDraw and saveBitmap both go through innerDraw, which lazily loads the background,
 * foreground and overlay images from the configured folder. The shared transform matrix carries
 * the subject's placement between gestures, layout changes, redraws and the final save.
 */
package com.solrotec.melrenex.cutouteffect.backfore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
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
import com.solrotec.melrenex.cutouteffect.stuffBody.NormalGestureDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nordavia.instafilter.GPUFilter;
import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageTwoInputFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImageLookupFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImageToneCurveFilter;
import org.nordavia.lib.filter.listener.OnPostFilteredListener;

public class BackForeWithFilterView extends View implements IEffect, View.OnLayoutChangeListener {

    /**
     * Subject image drawn through the transform; setBody replaces it, and the pre-filters for
     * types 2, 3 and 7 replace it again with their output.
     */
    private Bitmap bodyBitmap;

    /**
     * Background and foreground are stretched to the full canvas; they are decoded lazily from
     * prefixPath plus backPath or forePath, and are reloaded when null or recycled.
     */
    private Bitmap back;

    private String backPath;

    private Bitmap fore;

    /**
     * Overlay image used only by filter type 6, blended in multiply mode over everything drawn
     * before it.
     */
    private Bitmap multiBitmap;

    private String forePath;
    private String mapPath;
    private String acvPath;
    private String multiPath;

    /**
     * Effect selector from "f_type": 1 grey, 2 tone curve, 3 lookup map, 4 screen blend, 5 white
     * rim, 6 multiply overlay, 7 gradient tint; any other value draws the subject unchanged.
     */
    private int filterType;

    /**
     * Folder that all relative image and filter paths from the JSON are joined to.
     */
    private String prefixPath;
    private Paint paint = new Paint();

    /**
     * Maps subject bitmap coordinates to view coordinates; it stays null until the first fit in
     * lazyTransMatrix, and gestures compose onto it with post operations.
     */
    private Matrix transform;

    private NormalGestureDetector gestureDetector;

    /**
     * Initial anchor: 0 centre, 1 bottom-right, 2 top-right, 3 bottom-left, 4 top-left; other
     * values leave the subject at the top-left.
     */
    private int initPos;
    private float withPercent;
    private float heightPercent;

    /**
     * Gradient colours for filter type 7, spread evenly from the left edge to the right edge.
     */
    private int[] gColors;

    private ColorMatrixColorFilter grayFilter;

    private PorterDuffXfermode screenXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    private PorterDuffXfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private PorterDuffXfermode multiplyXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

    public BackForeWithFilterView(Context context) {
        super(context);
        init(context);
    }

    public BackForeWithFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BackForeWithFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        try{
            // Each gesture callback composes onto the current transform around the gesture's focus
            // point. Before the first fit the transform is null, the call throws and is caught, so
            // early gestures are ignored.
            gestureDetector = new NormalGestureDetector(new NormalGestureDetector.NormalGListenerImpl(){
                @Override
                public void normalTranslate(float distanceX, float distanceY) {
                    try{
                        transform.postTranslate(distanceX, distanceY);
                        invalidate();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void normalScale(float scaleFactor, float focusX, float focusY) {
                    try{
                        transform.postScale(scaleFactor, scaleFactor, focusX, focusY);
                        invalidate();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void normalRotate(float degree, float centerX, float centerY) {
                    try{
                        transform.postRotate(degree, centerX, centerY);
                        invalidate();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            paint.setDither(true);
            paint.setAntiAlias(true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Listens to its own layout so a width change can rescale the subject's placement.
        addOnLayoutChangeListener(this);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try{
            // Touch handling is handed entirely to the detector, so whether the view consumes the
            // event depends on its answer.
            return gestureDetector.onTouchEvent(event);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if(width > 0 && height > 0){
            // The fit runs before the null check, but it returns early itself when there is no
            // usable subject.
            lazyTransMatrix(width, height);
            if(bodyBitmap == null){
                return;
            }
            if(bodyBitmap.isRecycled() ){
                try{
                    // A recycled subject is reloaded from a temporary file in the external storage
                    // root; if that fails, the check below skips drawing.
                    bodyBitmap = DMBitmapUtil.getImageFromSDFile(getContext(), Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"just.tmp");
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            if(bodyBitmap != null && !bodyBitmap.isRecycled()){
                innerDraw(canvas, transform, width, height);
            }
        }
    }
    private float[] personPoints;
    private RectF personRect;
    /**
     * Draws in a fixed order: background, then the type 5 rim, then the subject with any blend or
     * colour filter, then the foreground. The shared paint's filter and blend mode are cleared
     * after the subject so they do not leak into the foreground. A failure at any step is caught
     * and ends the drawing.
     */
    private void innerDraw(Canvas canvas, Matrix matrix, int width, int height){
        try{
            if(back == null || back.isRecycled()){
                if(!TextUtils.isEmpty(backPath)){
                    back = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath+ File.separator+backPath);
                }
            }
            if(back != null){
                canvas.drawBitmap(back, null, new RectF(0, 0, width, height), paint);
            }

            if(filterType == 5 && personPoints != null){
                // Type 5 builds a white silhouette on an offscreen bitmap. The quad of the
                // subject's rectangle is filled white, and then the subject, enlarged 1.1 times
                // about the rectangle's mapped centre, is drawn with DST_IN so only white pixels
                // under its opaque parts remain. The normal subject draw below covers the middle,
                // leaving a white rim.
                Bitmap body = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvasBody = new Canvas(body);
                Matrix temp = new Matrix(matrix);
                // The corner points are cloned so mapping them into view space does not overwrite
                // the stored bitmap-space corners.
                float[] tempPersonPoints = personPoints.clone();
                temp.mapPoints(tempPersonPoints);
                Path path = new Path();
                // Corners are visited top-left, top-right, bottom-right, bottom-left, so the
                // outline goes round the quad instead of crossing itself.
                path.moveTo(tempPersonPoints[0], tempPersonPoints[1]);
                path.lineTo(tempPersonPoints[2], tempPersonPoints[3]);
                path.lineTo(tempPersonPoints[6], tempPersonPoints[7]);
                path.lineTo(tempPersonPoints[4], tempPersonPoints[5]);
                path.lineTo(tempPersonPoints[0], tempPersonPoints[1]);
                paint.setStyle(Paint.Style.FILL);
                RectF tempMatrixRect = new RectF(personRect);
                temp.mapRect(tempMatrixRect);
                temp.postScale(1.1f, 1.1f, tempMatrixRect.centerX(), tempMatrixRect.centerY());
                paint.setColor(Color.WHITE);
                canvasBody.drawPath(path, paint);
                paint.setXfermode(dstInXfermode);
                canvasBody.drawBitmap(bodyBitmap, temp, paint);
                paint.setXfermode(null);
                canvas.drawBitmap(body, null, new RectF(0, 0, width, height), paint);
            }
            if(filterType == 1){
                // Saturation 0 turns the colour matrix into greyscale; the filter is built once
                // and reused.
                if(grayFilter == null){
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    grayFilter = new ColorMatrixColorFilter(cm);
                }
                paint.setColorFilter(grayFilter);
            }
            if(filterType == 4){
                // Screen mode lightens the subject against the background already on the canvas.
                paint.setXfermode(screenXfermode);
            }
            if(filterType == 6 && !TextUtils.isEmpty(multiPath)){
                try{
                    if(multiBitmap == null || multiBitmap.isRecycled()){
                        if(!TextUtils.isEmpty(multiPath)){
                            multiBitmap = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath+ File.separator+multiPath);
                        }
                    }
                    // In type 6 the subject is drawn plainly first, so the multiply overlay
                    // darkens the background and the subject together.
                    canvas.drawBitmap(bodyBitmap, matrix, paint);
                    paint.setXfermode(multiplyXfermode);
                    // If the multiply image failed to load, this throws and the inner catch skips
                    // the rest of this branch, clearing the blend mode.
                    canvas.drawBitmap(multiBitmap, null, new RectF(0, 0, width, height), paint);
                    paint.setXfermode(null);
                }catch (Exception ex){
                    ex.printStackTrace();
                    paint.setXfermode(null);
                }


            }else{
                canvas.drawBitmap(bodyBitmap, matrix, paint);
            }
            if(filterType == 1){
                paint.setColorFilter(null);
            }
            if(filterType == 4){
                paint.setXfermode(null);
            }
            // The foreground is drawn with whatever paint state is left over; types 1 and 4 have
            // already reset theirs above.
            if(fore == null || fore.isRecycled()){
                if(!TextUtils.isEmpty(forePath)){
                    fore = DMBitmapUtil.getImageFromSDFile(getContext(), prefixPath+ File.separator+forePath);
                }
            }
            if(fore != null){
                canvas.drawBitmap(fore, null, new RectF(0, 0, width, height), paint);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * The transform is built on the first draw with a live body, and again after setBody. Later
     * gestures, layout changes and saves start from it.
     */
    private void lazyTransMatrix( int width, int height){
        // Only builds the matrix once per subject; a non-null transform is kept as is.
        if(bodyBitmap == null || bodyBitmap.isRecycled()){
            return;
        }
        if(transform == null){
            transform = new Matrix();
            float scale = 1;
            // A width percentage takes priority over a height percentage, and with neither the
            // scale stays 1. Example: a 1080-wide view, w_percent 0.5 and a 540-wide subject give
            // scale 1080*0.5/540 = 1.0.
            if(withPercent > 0){
                scale = width*withPercent/(float)bodyBitmap.getWidth();
            }else{
                if(heightPercent > 0){
                    scale = height*heightPercent/(float)bodyBitmap.getHeight();
                }
            }
            transform.postScale(scale, scale);
            if(initPos == 0){
                // Centring offsets by half the leftover space; with the example above and a
                // 1920-high view and an 800-high subject, the translation is (270, 560).
                transform.postTranslate((width - bodyBitmap.getWidth()*scale)/2, (height - bodyBitmap.getHeight()*scale)/2);
            }else if(initPos == 1){
                transform.postTranslate((width - bodyBitmap.getWidth()*scale), (height - bodyBitmap.getHeight()*scale));
            }else if(initPos == 2){
                transform.postTranslate((width - bodyBitmap.getWidth()*scale), 0);
            }else if(initPos == 3){
                transform.postTranslate(0, (height - bodyBitmap.getHeight()*scale));
            }else if(initPos == 4){
                transform.postTranslate(0, 0);
            }
        }

    }
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only width changes are handled, and they scale about the view origin: going from 1080 to
        // 720 wide multiplies the transform by about 0.667. Nothing happens before the first fit.
        if(transform != null){
            int oldWidth =  oldRight - oldLeft;
            int nowWidth =  right - left;
            if(oldWidth != nowWidth){
                float scale = nowWidth/(float)oldWidth;
                transform.postScale(scale, scale);
            }
        }
    }

    /**
     *
     * @param bodyBitmap  主体
     * @param personRect      主体所在区域
     */
    @Override
    public void setBody(Bitmap bodyBitmap, RectF personRect) {
        // The rectangle is in subject bitmap coordinates, and its four corners are kept for the
        // type 5 quad.
        this.personRect = personRect;
        if(personRect != null){
            personPoints = new float[]{
                    personRect.left, personRect.top,   //左上
                    personRect.right, personRect.top,    //右上
                    personRect.left, personRect.bottom,   //左下
                    personRect.right, personRect.bottom};  //右下

        }
        // The unfiltered subject is stored first so it can be shown while an asynchronous filter
        // runs.
        this.bodyBitmap = bodyBitmap;
        // A new body gets its own fit on the next draw.
        transform = null;
        // Types 2 and 3 filter on the GPU asynchronously; the listener swaps in the result and
        // redraws. If the curve or map file can't be loaded, the factories hand back a plain base
        // filter.
        if(filterType == 2 && !TextUtils.isEmpty(acvPath)){
            GPUFilter.asyncFilterForFilter(bodyBitmap, createACVCurveFilter(getContext(), prefixPath + File.separator + acvPath), new OnPostFilteredListener() {
                @Override
                public void postFiltered(Bitmap returnBitmap) {
                    BackForeWithFilterView.this.bodyBitmap = returnBitmap;
                    invalidate();
                }
            });
        }else if(filterType == 3 && !TextUtils.isEmpty(mapPath)){
            GPUFilter.asyncFilterForFilter(bodyBitmap,
                    createFilterForTwoInputFilter(getContext(), prefixPath + File.separator + mapPath, GPUImageLookupFilter.class),
                    new OnPostFilteredListener() {
                        @Override
                        public void postFiltered(Bitmap returnBitmap) {
                            BackForeWithFilterView.this.bodyBitmap = returnBitmap;
                            invalidate();
                        }
                    });
        }else if(filterType == 7 && gColors != null){
            try{
                // Type 7 tints a mutable ARGB copy. Inside an offscreen layer the copy is drawn
                // onto itself, and then a horizontal gradient is drawn with SRC_IN, so the
                // gradient's colours show only where the subject is opaque. Restoring the layer
                // composites this over the copy. If anything throws, the untinted subject is kept.
                Bitmap newBitmap = this.bodyBitmap.copy(Bitmap.Config.ARGB_8888,true);
                Canvas canvas = new Canvas(newBitmap);
                int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                        Canvas.MATRIX_SAVE_FLAG |
                                Canvas.CLIP_SAVE_FLAG |
                                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                                Canvas.CLIP_TO_LAYER_SAVE_FLAG
                );
                canvas.drawBitmap(newBitmap, 0, 0, paint);
                Paint gradientPaint = new Paint();
                // The gradient runs along the vertical middle from x 0 to the full width, and null
                // positions spread the colours evenly; two colours give the first at the left edge
                // and the second at the right.
                LinearGradient gradient = new LinearGradient(0, canvas.getHeight()/2f, canvas.getWidth(), canvas.getHeight()/2f, gColors, null, Shader.TileMode.CLAMP);
                gradientPaint.setShader(gradient);
                gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), gradientPaint);
                canvas.restoreToCount(sc);
                this.bodyBitmap = newBitmap;
            }catch (Exception ex){
                ex.printStackTrace();
            }
            invalidate();
        }else{
            invalidate();
        }

    }

    /**
     * Returns a tone curve filter loaded from the curve file, or the plain base filter if reading
     * it throws an IOException.
     */
    private static GPUImageFilter createACVCurveFilter(Context context, String path) {
        GPUImageFilter filter = new GPUImageFilter();
        try{
            GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
            curveFilter.setFromAcvCurveFileInputStream(new FileInputStream(new File(path)));
            return curveFilter;
        }catch (IOException ex){
            ex.printStackTrace();
        }
        return filter;
    }

    /**
     * Creates the requested two-input filter by reflection, which needs a public no-argument
     * constructor, and gives it the decoded image as its second input. It falls back to the plain
     * base filter if the image does not decode or anything throws.
     */
    private static GPUImageFilter createFilterForTwoInputFilter(Context context,String path, Class<? extends GPUImageTwoInputFilter> clazz){
        GPUImageFilter filter = new GPUImageFilter();
        try{
            GPUImageTwoInputFilter result = clazz.newInstance();
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(path)));
            if(bitmap == null){
                return filter;
            }
            result.setBitmap(bitmap);
            return result;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return filter;
    }

    @Override
    public void destroy() {
        try{
            if(back != null && !back.isRecycled()){
                back.recycle();
                back = null;
            }
            if(fore != null && !fore.isRecycled()){
                fore.recycle();
                fore = null;
            }
            if(multiBitmap != null && !multiBitmap.isRecycled()){
                multiBitmap.recycle();
                multiBitmap = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void configFromJson(String prefixPath, String json) {
        try{
            this.prefixPath = prefixPath;
            JSONObject jsonObject = new JSONObject(json);
            filterType = getInt(jsonObject, "f_type");
            initPos = getInt(jsonObject, "init_pos");
            withPercent = getFloat(jsonObject, "w_percent");
            heightPercent = getFloat(jsonObject, "h_percent");
            acvPath = getString(jsonObject, "acvPath");
            mapPath = getString(jsonObject, "mapPath");
            backPath = getString(jsonObject, "backPath");
            forePath = getString(jsonObject, "forePath");
            multiPath = getString(jsonObject, "multiPath");
            JSONArray jsonArray = jsonObject.getJSONArray("g_color");
            if(jsonArray != null && jsonArray.length() > 0){
                gColors = new int[jsonArray.length()];
                for(int k = 0; k < jsonArray.length(); k++){
                    gColors[k] = getColor(jsonArray, k);
                }
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    private int getColor(JSONArray jsonArray,int k){
        try{
            String colorString = jsonArray.getString(k);
            // A colour string that Color.parseColor rejects becomes 0, which is fully transparent.
            return Color.parseColor(colorString);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }
    private float getFloat(JSONObject jsonObject,String key){
        try{
            String objectString = jsonObject.getString(key);
            return Float.valueOf(objectString);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }
    private String getString(JSONObject jsonObject,String key){
        try{
            return jsonObject.getString(key);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }
    private int getInt(JSONObject jsonObject,String key){
        try{
            // JSONObject.getString turns a JSON number into text, so 3 reads as 3, but a
            // fractional value such as 3.5 fails Integer.valueOf and gives 0.
            String objectString = jsonObject.getString(key);
            return Integer.valueOf(objectString);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }
    @Override
    public Bitmap saveBitmap(int maxSize) {
        try{
            int width = getWidth();
            int height = getHeight();
            if(width > 0 && height > 0){
                float ratio = width / (float) height;
                int savedHeight = (int) (maxSize / ratio);
                Bitmap saveBitmap = Bitmap.createBitmap( maxSize, savedHeight, Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas(saveBitmap);
                Matrix tempMatrix = new Matrix();
                // Without a fitted transform the identity is used, so the subject is drawn at its
                // bitmap size from the top-left.
                if(transform != null){
                    tempMatrix.set(transform);
                    float times = maxSize / (float)width;
                    tempMatrix.postScale(times, times);
                }

                innerDraw(bitmapCanvas, tempMatrix, saveBitmap.getWidth(), saveBitmap.getHeight());
                return saveBitmap;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
}
