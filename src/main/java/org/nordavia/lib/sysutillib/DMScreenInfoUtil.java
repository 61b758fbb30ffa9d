/*
 * Reads the current display metrics from the context's resources on each call and converts between
 * dp and pixels with their density factor.
 */
package org.nordavia.lib.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and dp, and dp to pixel conversion.
 */
public class DMScreenInfoUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.widthPixels / dm.density);
    }
}
