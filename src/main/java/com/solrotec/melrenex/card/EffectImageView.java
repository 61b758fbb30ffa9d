/*
 * An ImageView that draws its drawable with rounded corners and plays or pauses an EffectDrawable
 * to match its selected state and window visibility. Each onDraw renders the drawable into a fresh
 * offscreen bitmap, with the image matrix and padding applied. It then masks that bitmap with a
 * cached rounded-rectangle bitmap and copies the result to the view canvas. A single Paint is
 * shared by building the mask, masking and the final copy, so its transfer mode must be cleared
 * after masking.
 */
package com.solrotec.melrenex.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solrotec.melrenex.cutouteffect.EffectDrawable;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class EffectImageView extends ImageView {
    private Paint paint;
    private Bitmap connerBitmap;
    private float conner;
    private PorterDuffXfermode xfermode;

    public EffectImageView(Context context) {
        super(context);
        init(context);
    }

    public EffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EffectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // DST_IN keeps the drawn image only where the mask is opaque, taking its alpha from the
        // mask.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint = new Paint();
        // The corner radius is fixed at 10 dp, converted to pixels for this screen.
        conner = DMScreenInfoUtil.dip2px(context, 10);
        paint.setColor(Color.WHITE);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    protected void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        Drawable drawable = getDrawable();
        if(drawable instanceof EffectDrawable){;
            if(selected){
                ((EffectDrawable) drawable).start();
            }else{
                ((EffectDrawable) drawable).pause();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Drawable drawable = getDrawable();
        if(drawable instanceof EffectDrawable){;
            if(visibility == VISIBLE){
                ((EffectDrawable) drawable).start();
            }else{
                ((EffectDrawable) drawable).pause();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            int width = getWidth();
            int height = getHeight();
            if(width <=0 || height <= 0)
                return;
            // A new full-size bitmap is allocated on every draw.
            Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mBitmap);
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            }

            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            if (intrinsicWidth == 0 || intrinsicHeight == 0) {
                return;     // nothing to draw (empty bounds)
            }

            Matrix mDrawableMatrix = getImageMatrix();
            int mPaddingTop = getPaddingTop();
            int mPaddingLeft = getPaddingLeft();
            boolean mCropToPadding = getCropToPadding();

            // This branch follows the ImageView drawing path: clip to the padding if cropToPadding
            // is set, shift by the left and top padding, then apply the image matrix, and restore
            // the canvas afterward.
            if (mDrawableMatrix == null && mPaddingTop == 0 && mPaddingLeft == 0) {
                drawable.draw(mCanvas);
            } else {
                int saveCount = mCanvas.getSaveCount();
                mCanvas.save();

                if (mCropToPadding) {
                    final int scrollX = getScrollX();
                    final int scrollY = getScrollY();
                    mCanvas.clipRect(scrollX + mPaddingLeft, scrollY + mPaddingTop,
                            scrollX + getRight() - getLeft() - getPaddingRight(),
                            scrollY + getBottom() - getTop() - getPaddingBottom());
                }

                mCanvas.translate(mPaddingLeft, mPaddingTop);

                if (mDrawableMatrix != null) {
                    mCanvas.concat(mDrawableMatrix);
                }
                drawable.draw(mCanvas);
                mCanvas.restoreToCount(saveCount);
            }
            // The mask is reused across frames and redrawn only when it is missing, recycled or a
            // different size from the view.
            if(connerBitmap == null || connerBitmap.isRecycled() || connerBitmap.getWidth() != width || connerBitmap.getHeight() != height) {
                // 生成圆角遮罩
                Bitmap cornerMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The mask is drawn while the paint has no transfer mode, because that mode is
                // cleared after each use below.
                new Canvas(cornerMask).drawRoundRect(new RectF(0, 0, width, height), conner, conner, paint);
                connerBitmap = cornerMask;
            }

            paint.setXfermode(xfermode);
            mCanvas.drawBitmap(connerBitmap, null, new RectF(0,0,width,height),paint);
            // Cleared before the final copy. With DST_IN still set, the copy would only scale the
            // canvas by the image's alpha and never paint the image's colors.
            paint.setXfermode(null);
            canvas.drawBitmap(mBitmap, null, new RectF(0,0,width,height),paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
