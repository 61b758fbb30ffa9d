package com.solrotec.melrenex.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events, sent to Flurry: each one under its category, with the item it concerns.
 */
public class PointEventUtil {

    public static void logCameta(String event) {
        logEvent("camera", "camera", event);
    }

    public static void logEdit(String event) {
        logEvent("edit", "edit", event);
    }

    public static void logFilter(String event) {
        logEvent("filter", "filter", event);
    }

    public static void logTemplate(String event) {
        logEvent("template", "template", event);
    }

    /**
     * Shows and clicks of the app recommendations, keyed by where they are placed.
     */
    public static void logAppRecEvent(String placement, String event) {
        logEvent("app_rec", placement, event);
    }

    public static void pointItemEvent(Context context, String category, String item, String value) {
        logEvent(category, item, value);
    }

    private static void logEvent(String category, String item, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(item, value);
        FlurryAgent.logEvent(category, map);
    }
}
