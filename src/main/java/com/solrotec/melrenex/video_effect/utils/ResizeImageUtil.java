package com.solrotec.melrenex.video_effect.utils;

import android.graphics.Bitmap;

import org.nordavia.lib.bitmap.DMBitmapUtil;

/**
 * The video effect's name for DMBitmapUtil's scaling: the longest side at most maxSide.
 */
public class ResizeImageUtil {

    public static Bitmap resize(Bitmap src, int maxSide) {
        return DMBitmapUtil.sampeZoomFromBitmap(src, maxSide);
    }
}
