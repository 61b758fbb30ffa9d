/*
 * Reads ad switches and numbers from Firebase Remote Config. isPositive2 reads a top-level key,
 * while isPositive and getFireBaseIntValue read a field inside a JSON group, adshow_js by default.
 * Parsed groups are cached in controlMap until clearCache is called. A value counts only if it is
 * a string of digits; anything else gives false or 0.
 */
package com.melrenex.bestcutout.libads.admob;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AdmobConstants {
    //配置文件参数:
    public final static String USEMOPUB = "usemopub";
    public final static String USEAPPLOVIN = "useapplovin";
    public final static String ISSHOW_AD = "isshow_ad";
    public final static String LAUNCH_AS = "launch_as";
    public final static String NATIVE_AS = "native_as";
    public final static String INTER_AS = "inter_as";
    public final static String REC_AD_SHOW = "rec_as";
    public final static String AS_INT_INTERVAL = "as_int_interval";//广告间隔
    public final static String LAUNCH_INTERVAL_SEC = "launch_interval_sec";
    public final static String SHARE_NA_AS = "share_na_as";
    public final static String BANNER_AS = "banner_as";
    public final static String MAIN_BA_AS = "main_ba_as";
    public final static String EFFECT_BA_AS = "effect_ba_as";
    public final static String EFFECTALL_BA_AS = "effectall_ba_as";
    public final static String EFFECTAPPLY_BA_AS = "effectapply_ba_as";
    public final static String EFFECTDETAIL_BA_AS = "effectdetail_ba_as";
    public final static String GALLERY_BA_AS = "gallery_ba_as";
    public final static String RATE_JS = "RateConfig";
    public final static String THEMELIST_NA_AS = "Themelist_na_as";
    public final static String BACK_MAIN_INT_AS = "back_main_int_as";
    public final static String ADSHOW_JS = "adshow_js";//配置分组:


    public static int getFireBaseIntValue(String key) {
        return getFireBaseIntValue(ADSHOW_JS, key);
    }

    public static int getFireBaseIntValue(String groupKey, String fieldKey) {
        JSONObject jsonObject = getControlJson(groupKey);
        if (jsonObject != null) {
            String value = jsonObject.getString(fieldKey);
            // A missing, negative, decimal or empty value returns 0. A digit string beyond int
            // range makes Integer.parseInt throw NumberFormatException.
            if (value != null && value.length() > 0 && value.matches("^\\d+$")) {
                return Integer.parseInt(value);
            }
        }
        return 0;
    }


    /**
     * The raw value is read on every call and is not cached, so a new random draw is made each
     * time.
     */
    public static boolean isPositive2(String key) {
        return isADShow(100, getControlString(key));
    }

    public static boolean isPositive(String key) {
        return isPositive(ADSHOW_JS, key);
    }


    public static boolean isPositive(String groupKey, String fieldKey) {
        boolean isShow = false;
        JSONObject jsonObject = getControlJson(groupKey);
        if (jsonObject != null) {
            isShow = isADShow(100, jsonObject.getString(fieldKey));
        }

        return isShow;

    }

    private static boolean isADShow(int total, String showFrequency) {
        boolean result = false;
        if (showFrequency != null && showFrequency.length() != 0 && showFrequency.matches("^\\d+$")) {
            // n falls in 1..100. With "30", the result is true when n ≤ 30, about 30% of calls;
            // "0" is never true, and "100" or more is always true.
            int n = new Random().nextInt(total) + 1;
            result = n <= Integer.parseInt(showFrequency);
        }
        return result;
    }

    private static final Map<String, JSONObject> controlMap = new HashMap<>();

    /**
     * Each group is parsed on first use and then reused, so later Remote Config values are not
     * seen until clearCache. If the parse yields null, the stored null is treated as a miss and
     * parsed again on the next call.
     */
    public synchronized static JSONObject getControlJson(String key) {
        JSONObject jsonObject = controlMap.get(key);
        if (jsonObject == null) {
            jsonObject = JSONObject.parseObject(FirebaseRemoteConfig.getInstance().getString(key));
            controlMap.put(key, jsonObject);
        }
        return jsonObject;
    }

    public synchronized static String getControlString(String key) {

        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public static void clearCache() {
        controlMap.clear();
    }
}
