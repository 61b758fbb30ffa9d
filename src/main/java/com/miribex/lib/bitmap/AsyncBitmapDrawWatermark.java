/*
 * Draws a watermark bitmap into the bottom-right corner of a source bitmap on a background thread,
 * saves the composite as a JPEG through BitmapIoCache under the given key, and then reports
 * success or failure on the UI thread. executeDrawWatermark creates a task, fills its fields and
 * starts it, and doInBackground reads those fields rather than its varargs. Any error is held in
 * the failure field until onPostExecute picks the listener callback. After a successful draw the
 * source bitmap is recycled, so callers must not draw it afterwards.
 */
package com.miribex.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;

import java.io.IOException;

public class AsyncBitmapDrawWatermark extends AsyncTask<Bitmap, Void, Void>{

    private Context mContext;
    private Bitmap src;
    private Bitmap watermark;
    private String key;
    /**
     * Scales the watermark so that it spans 1/sizeRatio of the source's shorter side; setData
     * always overwrites this default.
     */
    private int sizeRatio = 6;//Default 1/6
    private OnDrawFinishListener mListener;
    private Throwable failure;

    /**
     * Each call builds a new task because an AsyncTask can execute only once; like any AsyncTask
     * start, it must run on the UI thread.
     */
    public static void executeDrawWatermark(Context context,Bitmap src,Bitmap watermark,String key,int sizeRatio,OnDrawFinishListener listener){
        AsyncBitmapDrawWatermark asyncBitmapDrawWatermark = new AsyncBitmapDrawWatermark();
        asyncBitmapDrawWatermark.setData(context,src,watermark,key,sizeRatio);
        asyncBitmapDrawWatermark.setOnDrawFinishListener(listener);
        asyncBitmapDrawWatermark.execute();
    }

    private void setOnDrawFinishListener(OnDrawFinishListener l){
        mListener = l;
    }

    private void setData(Context context,Bitmap src,Bitmap watermark,String key,int sizeRatio){
        mContext = context;
        this.src = src;
        this.watermark = watermark;
        this.key = key;
        this.sizeRatio = sizeRatio;
    }

    @Override
    protected Void doInBackground(Bitmap... bitmaps) {

        int w = src.getWidth();
        int h = src.getHeight();
        int ww = watermark.getWidth();
        int wh = watermark.getHeight();

        try {
            float scaleWidth;
            // For a portrait 1200x1800 source with a 300-pixel-wide watermark and a ratio of 6,
            // the scale is 1200/6/300 ≈ 0.667, so the watermark ends up 200 pixels wide.
            if (h > w) {
                scaleWidth = (float) w / sizeRatio / ww;
            } else {
                scaleWidth = (float) h / sizeRatio / wh;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            // The translation is applied after the scale, so the offsets use the scaled size: 1200
            // - 300*0.667 = 1000 puts the right edge flush with the source.
            matrix.postTranslate(w - ww * scaleWidth, h - wh * scaleWidth);


            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The source is drawn first so the watermark lands on top of it.
            canvas.drawBitmap(src, 0, 0, paint);
            canvas.drawBitmap(watermark, matrix, paint);
            canvas.save();
            canvas.restore();

            if (src != null && !src.isRecycled()) {
                // The pixels are already copied into the new bitmap, so the caller's source is
                // released here and becomes unusable.
                src.recycle();
                src = null;
            }

            // A failure is kept for onPostExecute, which reports either onDrawFailed or
            // onDrawFinish on the UI thread.
            try {
                BitmapIoCache.putJPG(mContext, key, bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                failure = e;
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            failure = e;
        }
        // The composite is not returned; it is only available through the cache under the key.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // getMessage() may be null, so onDrawFailed can receive null.
        if(mListener != null && failure != null)
            mListener.onDrawFailed(failure.getMessage());
        else if(mListener != null)
            mListener.onDrawFinish();
    }

    public interface OnDrawFinishListener{
        public void onDrawFinish();
        public void onDrawFailed(String reason);
    }
}
