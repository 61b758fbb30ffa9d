package org.nordavia.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * DMBitmapCrop.CropItemImage off the main thread.
 */
public class DMAsyncBitmapCropExecute {

    /** The listener gets the bitmap (or null) on the main thread. */
    public static void asyncBitmapCrop(final Context context, final Uri uri, final int maxSize, final OnBitmapCropListener listener) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return DMBitmapCrop.CropItemImage(context, uri, maxSize);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                listener.onBitmapCropFinish(bitmap);
            }
        }.execute();
    }
}
