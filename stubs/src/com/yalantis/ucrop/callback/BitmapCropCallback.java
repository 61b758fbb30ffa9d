/* Stand-in for uCrop (the served 2.2.0-native lacks the five-argument onBitmapCropped): told how a crop ended. */
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    /** The crop was written to resultUri; offset in the loaded image's pixels, size of the written image. */
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
