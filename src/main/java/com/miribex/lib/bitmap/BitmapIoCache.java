package com.miribex.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmaps stored as files named key in the app's cache folder. DMBitmapIoCache.getBitmap reads
 * them back from the returned path.
 */
public class BitmapIoCache {

    /** Returns the path of the written PNG, or null when it could not be written. */
    public static String putPNG(Context context, String key, Bitmap bmp) {
        try {
            return put(context, key, bmp, Bitmap.CompressFormat.PNG);
        } catch (IOException e) {
            return null;
        }
    }

    public static void putJPG(Context context, String key, Bitmap bmp) throws IOException {
        put(context, key, bmp, Bitmap.CompressFormat.JPEG);
    }

    private static String put(Context context, String key, Bitmap bmp, Bitmap.CompressFormat format) throws IOException {
        File file = new File(context.getCacheDir(), key);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bmp.compress(format, 100, out)) {
                throw new IOException("cannot encode " + key);
            }
        }
        return file.getAbsolutePath();
    }
}
