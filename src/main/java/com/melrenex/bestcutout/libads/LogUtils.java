package com.melrenex.bestcutout.libads;

import android.util.Log;

/**
 * Error-level logging for the ad managers.
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
