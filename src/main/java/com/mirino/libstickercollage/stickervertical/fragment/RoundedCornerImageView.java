/*
 * Image view that draws the bitmaps passed to setImageBitmap with rounded corners. The radius
 * comes from the cornerRadius layout attribute, with 0 as the default, or from setCornerRadius.
 * The radius is applied when a bitmap is wrapped into a RoundedBitmapDrawable, so changing it
 * affects only bitmaps set afterwards. Drawables set by other means are not rounded.
 */
package com.mirino.libstickercollage.stickervertical.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.mirino.libstickercollage.R;

public class RoundedCornerImageView extends AppCompatImageView {

    private float mCornerRadius;

    public RoundedCornerImageView(Context context) {
        this(context, null);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the corner radius in pixels from the styled attributes and returns the TypedArray for
     * reuse.
     */
    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundedCornerImageView, defStyle, 0);
        mCornerRadius = a.getDimension(R.styleable.RoundedCornerImageView_cornerRadius, 0);
        a.recycle();
    }

    /**
     * Only stores the radius. The current drawable keeps its old corners until the next
     * setImageBitmap.
     */
    public void setCornerRadius(float cornerRadius) {
        this.mCornerRadius = cornerRadius;
        postInvalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                bm);
        roundedBitmapDrawable.setCornerRadius(mCornerRadius);
        setImageDrawable(roundedBitmapDrawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception from drawing is caught and dropped, so that frame simply shows no image.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }
}
