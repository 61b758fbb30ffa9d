package com.miribex.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;

import org.nordavia.lib.bitmap.DMBitmapUtil;

/**
 * Asset and resource decoding (the DMBitmapUtil decoders); null when the image cannot be read.
 */
public class BitmapDbUtil {

    public static Bitmap getImageFromAssetsFile(Resources res, String assetPath) {
        return DMBitmapUtil.getImageFromAssetsFile(res, assetPath);
    }

    public static Bitmap getImageFromResourceFile(Resources res, int resId) {
        return DMBitmapUtil.getImageFromResourceFile(res, resId);
    }
}
