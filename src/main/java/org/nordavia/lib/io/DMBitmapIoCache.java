package org.nordavia.lib.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads back a bitmap stored by com.miribex.lib.bitmap.BitmapIoCache.
 */
public class DMBitmapIoCache {

    /** Null when the file is missing or not an image. */
    public static Bitmap getBitmap(String path) {
        return path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }
}
