package com.melrenex.bestcutout.libads;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * Screen width in dp, the unit the adaptive banner size is given in.
     */
    public static int screenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }
}
