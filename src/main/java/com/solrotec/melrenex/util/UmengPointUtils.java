/*
 * Sends named analytics events through FirebaseAnalyticsUtil.FirebaseItemEvent, each with a
 * caller-given value. Every method only builds or picks an event name and passes context and value
 * straight on.
 */
package com.solrotec.melrenex.util;

import android.content.Context;

import com.solrotec.melrenex.analytics.FirebaseAnalyticsUtil;

/**
 * Events of the home flow and the cut-paste screens, sent to Firebase Analytics with the item
 * name.
 */
public class UmengPointUtils {

    /**
     * The event name is "home_flow_" followed by category, so a category of "banner" is logged as
     * home_flow_banner. A null category makes the name end in "null".
     */
    public static void sengHomeFlowPoint(Context context, String category, String value) {
        FirebaseAnalyticsUtil.FirebaseItemEvent(context, "home_flow_" + category, value);
    }

    /**
     * The paste methods from here on each use a fixed event name. Only that name tells page shows,
     * clicks, applies, downloads and uses apart, and value goes through unchanged.
     */
    public static void sendPastePageShow(Context context, String value) {
        FirebaseAnalyticsUtil.FirebaseItemEvent(context, "paste_page_show", value);
    }

    public static void sendPasteClick(Context context, String value) {
        FirebaseAnalyticsUtil.FirebaseItemEvent(context, "paste_click", value);
    }

    public static void sendPasteApply(Context context, String value) {
        FirebaseAnalyticsUtil.FirebaseItemEvent(context, "paste_apply", value);
    }

    public static void sendPasteDownload(Context context, String value) {
        FirebaseAnalyticsUtil.FirebaseItemEvent(context, "paste_download", value);
    }

    public static void sendPasteUse(Context context, String value) {
        FirebaseAnalyticsUtil.FirebaseItemEvent(context, "paste_use", value);
    }
}
