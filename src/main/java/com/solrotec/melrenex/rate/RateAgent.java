package com.solrotec.melrenex.rate;

import android.app.Activity;

import org.json.JSONObject;
import org.nordavia.lib.rate.DMRateAgent;
import org.nordavia.lib.rate.DMRateInMarket;

/**
 * The rate prompt of the home screen (on start, or on its back key) and of the other screens,
 * over DMRateAgent's like/rate dialog and its use counter.
 */
public class RateAgent {

    private final String place;

    public RateAgent(boolean fromMain, boolean onBack) {
        place = !fromMain ? "share" : onBack ? "home_back" : "home_start";
    }

    /**
     * Never on the first home visit (before RateUtils.setOldUserFlag) nor where RateConfig turns
     * this place off; otherwise counts a use and shows the dialog when DMRateAgent's rules say so.
     * True when a dialog was shown.
     */
    public boolean showRateDialog(Activity activity) {
        JSONObject config = RateUtils.getRateConfig(activity);
        if (!RateUtils.isOldUser(activity) || !config.optBoolean(place, true)) {
            return false;
        }
        DMRateAgent.setLimit(config.optInt("limit", 5));
        return DMRateAgent.active2(activity, new Feedback(activity));
    }

    /** Always shows the "do you like it" dialog. */
    public void showDialog(Activity activity) {
        DMRateAgent.showDialog(activity, new Feedback(activity));
    }

    /** Opens this app's page in the store. */
    public static void showRate(Activity activity) {
        DMRateInMarket.Rate(activity, activity.getPackageName());
    }
}
