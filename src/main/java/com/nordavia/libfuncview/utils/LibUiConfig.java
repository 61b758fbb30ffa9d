package com.nordavia.libfuncview.utils;

import android.content.Context;

import com.solrotec.melrenex.analytics.FirebaseAnalyticsUtil;

/**
 * Usage events of the function bars.
 */
public class LibUiConfig {

    /**
     * Logs the choice value under the event category (for example "editor" / "crop_1to1").
     */
    public static void pointEventSingleSaveMode1(Context context, String category, String value) {
        FirebaseAnalyticsUtil.FirebaseItemEvent(context, category, value);
    }
}
