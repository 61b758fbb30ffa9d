/*
 * Sends Firebase Analytics events under names held in public static strings, either with no
 * parameters or with a single item name attached. Each call fetches the FirebaseAnalytics instance
 * for the given context and logs at once, keeping no state of its own.
 */
package com.solrotec.melrenex.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsUtil {
    public final static String TAG = "AnalyticsUtil";
    public static String FA_Event_ADShow_StartPage = "startpage";
    public static String FA_Event_ADShow = "srp_adshow_";
    public static String FA_Event_ADShow_Trigger = "trigger";
    public static String FA_Event_ADShow_BackSave = "backsave";
    public static String FA_Event_ADShow_Click = "click";
    public static String FA_Event_ADShow_Download = "download";

    public static String FA_Event_AD = "srp_ad";
    public static String FA_Event_AD_Request = "_request";
    public static String FA_Event_AD_Loaded = "_loaded";
    public static String FA_Event_AD_Loadfailed = "_loadfailed";
    public static String FA_Event_AD_ToShow = "_toshow";
    public static String FA_Event_AD_Show = "_show";

    public static String FA_Event_RateDialog_Show = "srp_ratedialog_show";


    /**
     * Passes a null bundle, so the event carries no parameters, and also writes the event name to
     * logcat under TAG. The name is sent exactly as given, so any parts must already be joined.
     */
    public static void FirebaseEvent(Context context, String event){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(event, null);
        Log.d(TAG, "FirebaseEvent: " + event);
    }

    /**
     * Puts name under the standard ITEM_NAME parameter; unlike FirebaseEvent, this writes nothing
     * to logcat.
     */
    public static void FirebaseItemEvent(Context context, String event, String name){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

}
