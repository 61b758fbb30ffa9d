/*
 * An image view that keeps its height matched to the shape of its drawable. After the normal
 * measure pass it resets the height to the measured width times the drawable's height-to-width
 * ratio.
 */
package com.mirino.libstickercollage.stickervertical.ui;

import android.content.Context;
import android.util.AttributeSet;

import org.nordavia.lib.onlineImage.DMImageViewOnline;

public class MaterialItemImageView extends DMImageViewOnline {
    public MaterialItemImageView(Context context) {
        this(context, null);
    }

    public MaterialItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != getDrawable()) {
            // A 200 by 100 drawable gives r = 0.5, so a width of 300 measures 150 tall. An
            // intrinsic width of 0 makes r Infinity or NaN.
            float r = ((float)getDrawable().getIntrinsicHeight()) / ((float)getDrawable().getIntrinsicWidth());
            if (getMeasuredWidth() >= 0) {
                setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * r));
            }
        }
    }
}
