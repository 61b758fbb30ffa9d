package com.nordavia.snappic.activity;

import android.content.Context;

import org.nordavia.lib.store.DMStoreUtil;

/**
 * Editing settings of the picture screens.
 */
public class SysConfig {

    /**
     * The longest side, in pixels, that pictures are loaded and edited at: the "Setting" /
     * "ImgQuality" value, or 960 when it is unset or no number.
     */
    public static int getImageQuality(Context context) {
        try {
            return Integer.parseInt(DMStoreUtil.get(context, "Setting", "ImgQuality"));
        } catch (NumberFormatException e) {
            return 960;
        }
    }
}
