/*
 * Draws a seek bar whose track is a wedge that widens from left to right. The filled part is
 * painted with a vertical gradient, an accent strip runs along its upper edge, and a triangle
 * bitmap marks the current position. init replaces the progress and thumb drawables with two
 * anonymous drawables, and each derives the same inner rectangle and start height from its own
 * bounds and draws using getProgress() divided by nmax. setMax keeps nmax as a float copy of the
 * maximum, and both drawables skip drawing while it is zero or less.
 */
package com.solrotec.melrenex.cutouteffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import meltavik.best.libcamera.R;

import com.miribex.lib.bitmap.BitmapDbUtil;

public class CutOutSeekBar extends AppCompatSeekBar {
    private static final int DEFAULT_BG_COLOR = 0xFF292929;

    /**
     * Static, yet set from colorAccent in every constructor, so all instances share the value read
     * last.
     */
    private static int DEFAULT_PROGRESS_COLOR;
    /**
     * Has no initializer, so a value stored by a setMax call made from the superclass constructor
     * is not overwritten afterwards.
     */
    private float nmax;

    public CutOutSeekBar(Context context) {
        super(context);
        init();
    }

    public CutOutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CutOutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init();
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        nmax=(float)max;
    }
    private void init(){
        DEFAULT_PROGRESS_COLOR = getResources().getColor(R.color.colorAccent);
        // One paint is shared by the track, the accent strip and the thumb bitmap, and its color
        // is set before each track path is drawn.
        final Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        setProgressDrawable(new Drawable(){
            private Path mBgPath =new Path();
            private Path mProgressPath =new Path();
            private Path mLinePath =new Path();
            private Rect mBgBounds;
            private float startHeight;
            @Override
            public void draw(@NonNull Canvas canvas) {
                if(mBgBounds!=null){
                    // Returning while nmax is zero or less avoids dividing by it below.
                    if(nmax<=0){
                        return;
                    }
                    paint.setColor(DEFAULT_BG_COLOR);
                    canvas.drawPath(mBgPath,paint);
                    paint.setColor(DEFAULT_PROGRESS_COLOR);
                    float progressPercent=getProgress()/nmax;
                    // barHeight grows linearly from startHeight at zero progress to the full inner
                    // height at the maximum; with inner height 40, startHeight 10 and progress 50
                    // of 100 it is 10 + 30 * 0.5 = 25.
                    float barHeight=startHeight +(mBgBounds.height()-startHeight)*progressPercent;
                    // Filled trapezoid, centred vertically, from the left edge to the progress x:
                    // startHeight tall on the left and barHeight tall at its right end.
                    mProgressPath.reset();
                    mProgressPath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight) / 2.0f);
                    mProgressPath.lineTo(mBgBounds.left + (mBgBounds.right - mBgBounds.left) * (progressPercent), mBgBounds.top + (mBgBounds.height() - barHeight) / 2.0f);
                    mProgressPath.lineTo(mBgBounds.left + (mBgBounds.right - mBgBounds.left) * (progressPercent), mBgBounds.top + (mBgBounds.height() + barHeight) / 2.0f);
                    mProgressPath.lineTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() + startHeight) / 2.0f);
                    mProgressPath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight ) / 2.0f);
                    mProgressPath.close();

                    Paint cPaint = new Paint();
                    // The gradient spans canvas y 0 to the inner height plus 20 and is clamped
                    // beyond that range.
                    cPaint.setShader(new LinearGradient(0, 0, 0, mBgBounds.height() + 20, Color.parseColor("#FF4081"), Color.parseColor("#292929"), Shader.TileMode.CLAMP));
                    cPaint.setStrokeWidth(mBgBounds.width());
                    canvas.drawPath(mProgressPath, cPaint);

                    // Accent strip startHeight / 2 thick along the upper slanted edge of the
                    // filled part: on the left it runs from (h - startHeight) / 2 to h / 2, and at
                    // the progress x from (h - barHeight) / 2 to (h - barHeight + startHeight) /
                    // 2.
                    mLinePath.reset();
                    mLinePath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight) / 2.0f);
                    mLinePath.lineTo(mBgBounds.left + (mBgBounds.right - mBgBounds.left) * (progressPercent), mBgBounds.top + (mBgBounds.height() - barHeight) / 2.0f);
                    mLinePath.lineTo(mBgBounds.left + (mBgBounds.right - mBgBounds.left) * (progressPercent), mBgBounds.top + (mBgBounds.height() - barHeight + startHeight) / 2.0f);
                    mLinePath.lineTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height()) / 2.0f);
                    mLinePath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight) / 2.0f);
                    mLinePath.close();
                    canvas.drawPath(mLinePath, paint);

                }

            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                // 0 is the value of PixelFormat.UNKNOWN.
                return 0;
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                // vb trims a quarter of the height from the top and from the bottom, leaving the
                // middle half; e.g. height 80 gives an inner height of 40 and a startHeight of 10.
                // The background wedge goes from a centred left edge startHeight tall to the full
                // inner height at the right.
                int vb= bounds.height()/4;
                mBgBounds=new Rect(bounds.left,bounds.top+vb,bounds.right,bounds.bottom-vb);
                startHeight=bounds.height() / 8.0f;
                mBgPath.reset();
                mBgPath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight) / 2.0f);
                mBgPath.lineTo(mBgBounds.right, mBgBounds.top);
                mBgPath.lineTo(mBgBounds.right, mBgBounds.bottom);
                mBgPath.lineTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() + startHeight) / 2.0f);
                mBgPath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight) / 2.0f);
                mBgPath.close();
            }
        });
        setThumb(new Drawable() {
            private Rect mBgBounds;
            private float startHeight;
            // Decoded once, when the thumb drawable is created.
            Bitmap bitmap = BitmapDbUtil.getImageFromResourceFile(getContext().getResources(), com.photoeditor.photoeffect.filter.stickers.R.drawable.munual_seek_triangle);

            @Override
            public void draw(@NonNull Canvas canvas) {
                if(mBgBounds!=null){
                    if(nmax<=0){
                        return;
                    }
                    float progressPercent=getProgress()/nmax;
                    float barHeight=startHeight +(mBgBounds.height()-startHeight)*progressPercent;
                    // Box 27 by 17 pixels: x from 14 left of to 13 right of the progress x, and y
                    // from 32 to 15 above mBgBounds.top + barHeight; these offsets are fixed
                    // pixels and are not scaled by density.
                    RectF rectF =  new RectF(mBgBounds.left + (mBgBounds.right - mBgBounds.left) * (progressPercent) - 14, mBgBounds.top + barHeight - 32, mBgBounds.left + (mBgBounds.right - mBgBounds.left) * (progressPercent) + 13, mBgBounds.top + barHeight - 15);
                    canvas.drawBitmap(bitmap, null, rectF, paint);
                }

            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                // Repeats the track geometry from the thumb's own bounds, so the thumb lines up
                // with the wedge only when both drawables receive the same bounds.
                int vb= bounds.height()/4;
                mBgBounds=new Rect(bounds.left,bounds.top+vb,bounds.right,bounds.bottom-vb);
                startHeight=bounds.height() / 8.0f;
            }
        });

    }
}
