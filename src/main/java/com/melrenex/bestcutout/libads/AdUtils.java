package com.melrenex.bestcutout.libads;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melrenex.bestcutout.libads.admob.AdmobBannerViewManager;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;
import com.melrenex.bestcutout.libads.admob.AdmobLevelManager;
import com.melrenex.bestcutout.libads.admob.AdmobNativeViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the ad managers: each gets the application context, its AdMob units from remote config
 * and, when asked, its first load.
 */
public class AdUtils {
    /**
     * Remote config key of the AdMob units: for each kind (inter, banner, native) one unit
     * "kind_all", tried on its own, and a chain "kind_list", tried in order.
     */
    public static final String ADMOB_IDS = "admob_ids";
    private static AdUtils instance;
    private Application app;

    public static AdUtils getInstance() {
        if (instance == null) {
            instance = new AdUtils();
        }
        return instance;
    }

    public static String getAdId(String name) {
        JSONObject ids = AdmobConstants.getControlJson(ADMOB_IDS);
        return ids == null ? null : ids.getString(name);
    }

    public static List<String> getAdIds(String name) {
        JSONObject ids = AdmobConstants.getControlJson(ADMOB_IDS);
        JSONArray list = ids == null ? null : ids.getJSONArray(name);
        return list == null ? new ArrayList<>() : list.toJavaList(String.class);
    }

    public void init(Application app) {
        this.app = app;
    }

    /**
     * The app-open slot shows an interstitial: it starts loading from the launch screen.
     */
    public void initAppOpenAd(Application app) {
        this.app = app;
        initLevelAd();
    }

    public void initLevelAd() {
        AdmobLevelManager manager = AdmobLevelManager.getinstance();
        manager.setContext(app);
        manager.setLevelgroup(getAdIds("inter_list"));
        manager.setLevel_all(getAdId("inter_all"));
        manager.Load_Ad();
    }

    public void initBannerAd(boolean loadNow) {
        initViewAd(AdmobBannerViewManager.getinstance(), "banner", loadNow);
    }

    public void initNativeViewAd(boolean loadNow) {
        initViewAd(AdmobNativeViewManager.getinstance(), "native", loadNow);
    }

    private void initViewAd(AdmobBannerViewManager manager, String kind, boolean loadNow) {
        manager.setContext(app);
        manager.setLevelgroup(getAdIds(kind + "_list"));
        manager.setLevel_all(getAdId(kind + "_all"));
        if (loadNow) {
            manager.Load_Ad();
        }
    }

    public LiveData<Boolean> getAdCloseLiveData() {
        return AdmobNativeViewManager.getinstance().getAdCloseLiveData();
    }

    public LiveData<Boolean> getAdStateLivedata() {
        return AdmobNativeViewManager.getinstance().getAdStateLiveData();
    }
}
