/*
 * Unwraps the Context into its Resources and hands them to DMBitmapUtil, whose results these
 * return as they are.
 */
package org.nordavia.lib.bitmap.multi;

import android.content.Context;
import android.graphics.Bitmap;

import org.nordavia.lib.bitmap.DMBitmapUtil;

/**
 * The DMBitmapUtil decoders for callers that hold a Context.
 */
public class DMBitmapDbUtil {

    /**
     * Decodes at full size; null when the asset is missing or cannot be decoded.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String assetPath) {
        return DMBitmapUtil.getImageFromAssetsFile(context.getResources(), assetPath);
    }

    public static Bitmap getImageFromResourceFile(Context context, int resId) {
        return DMBitmapUtil.getImageFromResourceFile(context.getResources(), resId);
    }
}
