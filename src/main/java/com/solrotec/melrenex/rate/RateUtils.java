package com.solrotec.melrenex.rate;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.nordavia.lib.store.DMStoreUtil;

/**
 * Keeps, in the "rate" store that DMRateAgent counts in, the remote "RateConfig" JSON and whether
 * the home screen has been opened before.
 * RateConfig: {"limit":5,"home_start":true,"home_back":true,"share":true}; each key may be left
 * out (limit 5, every place on).
 */
public class RateUtils {

    public static void recordRateJson(Context context, String json) {
        DMStoreUtil.save(context, "rate", "rate_config", json);
    }

    /** The stored RateConfig, or an empty object when none or no JSON object was stored. */
    static JSONObject getRateConfig(Context context) {
        String json = DMStoreUtil.get(context, "rate", "rate_config");
        try {
            return new JSONObject(json == null ? "" : json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void setOldUserFlag(Context context) {
        DMStoreUtil.save(context, "rate", "old_user", "true");
    }

    static boolean isOldUser(Context context) {
        return Boolean.parseBoolean(DMStoreUtil.get(context, "rate", "old_user"));
    }
}
