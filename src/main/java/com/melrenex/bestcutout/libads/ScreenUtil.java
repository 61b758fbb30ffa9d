package com.melrenex.bestcutout.libads;

import android.content.Context;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class ScreenUtil {

    /**
     * Screen width in dp, the unit the adaptive banner size is given in.
     */
    public static int screenWidth(Context context) {
        return DMScreenInfoUtil.screenWidthDp(context);
    }
}
