package com.nordavia.libfuncview.utils;

import android.util.Log;

/**
 * Error lines of the function library in logcat.
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
