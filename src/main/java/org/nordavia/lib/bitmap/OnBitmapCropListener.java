package org.nordavia.lib.bitmap;

import android.graphics.Bitmap;

/**
 * Receives the bitmap decoded by DMAsyncBitmapCropExecute (null when the image could not be read).
 */
public interface OnBitmapCropListener {
    void onBitmapCropFinish(Bitmap bitmap);
}
