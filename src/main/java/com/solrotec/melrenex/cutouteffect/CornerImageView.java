/*
 * Draws the image normally, then paints the corner color over the view everywhere outside a
 * rounded rectangle. The color and the radius come from styled attributes, with transparent and 0
 * as defaults. With radius 0 the rectangle covers the whole view, so the overlay stays fully
 * transparent.
 */
package com.solrotec.melrenex.cutouteffect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.photoeditor.photoeffect.filter.stickers.R;

public class CornerImageView extends AppCompatImageView {

    private int connerColor;
    private int corner;
    private Paint paint;

    public CornerImageView(Context context) {
        super(context);

        paint = new Paint();
        init(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerImageView);
        connerColor = a.getColor(R.styleable.CornerImageView_connerColor, Color.TRANSPARENT);
        // The dimension is truncated to whole pixels for the corner radius.
        corner = (int) a.getDimension(R.styleable.CornerImageView_conner, 0);
        a.recycle();
        paint.setColor(connerColor);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);


            // Fill the view with the corner color, then cut out a rounded rect so only the corners remain
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
            // The single paint is switched to the cut-out settings here and restored after the
            // cut, so the next onDraw fills with the corner color again.
            paint.setColor(Color.TRANSPARENT);
            // DST_IN keeps the destination only where the source has alpha. The source is
            // transparent inside the rounded rect, so the fill is cleared there and the pixels
            // outside the shape stay.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            bitmapCanvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                    corner, corner, paint);
            bitmapCanvas.setBitmap(null);
            paint.setColor(connerColor);
            paint.setXfermode(null);

            if (null != bitmap && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, null);
                // A new bitmap is allocated on every draw, so each one is recycled right after it
                // is copied to the view.
                bitmap.recycle();
            }
        } catch (Exception e) {

        }
    }
}
