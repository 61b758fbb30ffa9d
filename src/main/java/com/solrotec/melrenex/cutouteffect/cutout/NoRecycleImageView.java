/*
 * Shows an image through the normal AppCompatImageView drawing, but checks the bitmap before
 * drawing a BitmapDrawable. Drawing a recycled bitmap makes Canvas throw, so this check keeps the
 * frame from failing. Any error thrown during drawing is caught, printed and dropped.
 */
package com.solrotec.melrenex.cutouteffect.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NoRecycleImageView extends AppCompatImageView {

    private String fromName;

    public NoRecycleImageView(Context context) {
        super(context);
    }

    public NoRecycleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoRecycleImageView(final Context context, final AttributeSet attrs,
                              final int defStyle)
    {
        super( context, attrs, defStyle);
    }

    public void setFromName(String fromName){
        this.fromName = fromName;
    }
    // Skips drawing when the bitmap is missing or already recycled.
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            final Drawable drawable = getDrawable();

            // Only a BitmapDrawable has a bitmap to check; any other drawable, or no drawable at
            // all, skips this branch and is drawn normally below.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                if(b != null && !b.isRecycled()){
                    super.onDraw(canvas);
                }
                // Returning here keeps a BitmapDrawable from reaching the unconditional draw
                // below, so a null or recycled bitmap produces an empty frame.
                return;
            }
            super.onDraw(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }



}
