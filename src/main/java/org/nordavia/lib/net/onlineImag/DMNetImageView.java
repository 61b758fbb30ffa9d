/*
 * An ImageView that loads a bitmap from a URL through its own DMAsyncImageLoader and shows it. It
 * keeps the bitmap in a field so that the next load or clearBitmap can recycle it. The caller's
 * optional callback hears about the image after it is shown, or about the error when loading
 * fails.
 */
package org.nordavia.lib.net.onlineImag;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DMNetImageView extends ImageView {

    private Bitmap bitmap;
    private Context mContext;
    private DMAsyncImageLoader loader = new DMAsyncImageLoader();
    public DMNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DMNetImageView(Context context) {
        super(context);
        mContext = context;
    }

    public void setImageBitmapFromUrl(String url, final DMAsyncImageLoader.ImageCallback callback) {

        loader.loadImageBitamp(mContext, url, new DMAsyncImageLoader.ImageCallback() {
            public void imageLoaded(Bitmap bitmap) {
                // Detaching and recycling the previous bitmap frees its memory before the new one
                // is displayed.
                clearBitmap();
                DMNetImageView.this.bitmap = bitmap;
                setImageBitmap(DMNetImageView.this.bitmap);
                if (callback != null)
                    callback.imageLoaded(DMNetImageView.this.bitmap);
            }

            @Override
            public void imageLoadedError(Exception e) {
                if (callback != null)
                    callback.imageLoadedError(e);
            }
        });
    }

    public void clearBitmap(){
        // The view is cleared before recycling so it never draws a recycled bitmap.
        super.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
