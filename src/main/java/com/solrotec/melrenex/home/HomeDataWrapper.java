/*
 * Loads the home page configuration and turns it into shared in-memory data. getData asks
 * NetJsonCache2 whether the stored response for HOME_NET_URL has expired. If it has, getData posts
 * a request and the download is parsed in the jsonDown callback; otherwise the cached text is
 * parsed on an AppExecutor thread. parseJson fills homeStickers with one item list per waterfall
 * group and hands the banner array to HomeBannerData, and readers use getItems, which sorts a
 * group's list by sort_num in place.
 */
package com.solrotec.melrenex.home;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mirino.libstickercollage.stickervertical.store.mag.NetJsonCache;
import com.solrotec.melrenex.cutouteffect.cutout.NetJsonCache2;
import com.solrotec.melrenex.cutouteffect.util.net.AppExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataWrapper {

    /**
     * Endpoint address, and also the key under which the cache records expiry and max age.
     */
    public final static String HOME_NET_URL = "https://m1.api.example/V2/FastMelreNex/getHomeData";

    private static HomeDataWrapper homeDataWrapper;

    /**
     * Keyed by the HomeGroup objects built in parseJson; nothing in this class removes entries.
     */
    private Map<HomeGroup, List<HomeGroupItem>> homeStickers;

    private HomeDataWrapper() {
        homeStickers = new HashMap<>();
    }

    public static HomeDataWrapper getInstance() {

        if (homeDataWrapper == null) {
            synchronized (HomeDataWrapper.class) {
                if (homeDataWrapper == null) {

                    homeDataWrapper = new HomeDataWrapper();
                }
            }

        }

        return homeDataWrapper;
    }


    public void getData(final Context context) {

        final NetJsonCache2 cache = new NetJsonCache2(context);
        cache.setCacheCallback(new NetJsonCache2.CacheCallback() {
            @Override
            public void jsonDown(String netString) {

                // The max age is recorded before parsing: 24*60*60*1000*2 = 172,800,000 ms, two
                // days, which still fits in an int.
                cache.setNetApiMaxAge(context, HOME_NET_URL, 24 * 60 * 60 * 1000 * 2);
                HomeDataWrapper.this.parseJson(netString, context);
            }

            // A failed download is ignored: nothing is parsed and no retry is scheduled here.
            @Override
            public void dataError() {

            }
        });
        if (cache.isExpires(context, HOME_NET_URL)) {
            // A failure while building or sending the request is swallowed by the empty catch, so
            // the current data stays as it is.
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("statue", 2);
                requestJson.put("package", "com.photoeditor.photoeffect.filter.stickers");
                // Request timestamp in whole seconds: milliseconds divided by 1000, with the
                // remainder dropped.
                requestJson.put("ts", System.currentTimeMillis() / 1000);

                if (cache.isMaxSet(context, HOME_NET_URL)) {
                    cache.getJsonFromNet(HOME_NET_URL, requestJson, 1);
                } else {
                    cache.getJsonFromNet(HOME_NET_URL, requestJson, 0);
                }

            } catch (Exception e) {

            }
        } else {

            // Cached text is parsed off the calling thread, while downloaded text is parsed on
            // whatever thread delivers jsonDown.
            AppExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    HomeDataWrapper.this.parseJson(cache.get(HOME_NET_URL), context);
                }
            });
        }

    }

    /**
     * Returns the installed app's versionName, or the fallback string when the package lookup
     * throws.
     */
    private String getVersionName(Context context) {
        String versionName = "4.42";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void parseJson(String response, Context context) {
        try {
            // Empty or null text, and any status other than 1, leave all current data untouched.
            if (TextUtils.isEmpty(response)) {

                return;
            }
            JSONObject upData = new JSONObject(response);

            int repCode = upData.getInt("status");
            if (repCode != 1) {

                return;
            }
            JSONObject data = upData.getJSONObject("data");
            JSONArray array = data.getJSONArray("waterfall");
            // Both arrays are fetched before the loop, so a response lacking either key throws
            // before any group is stored.
            JSONArray banner = data.getJSONArray("banner");
            for (int i = 0; i < array.length(); i++) {

                JSONObject itemj = array.getJSONObject(i);
                HomeGroup homeGroup = new HomeGroup();
                homeGroup.setTitle_en(itemj.getString("title_en"));
                homeGroup.setTitle_zh_en(itemj.getString("title_zh_cn"));
                homeGroup.setTitle_zh_tw(itemj.getString("title_zh_tw"));
                homeGroup.setName(itemj.getString("name"));
                homeGroup.setIcon(itemj.getString("icon"));
                homeGroup.setAction_type(itemj.getString("action_type"));
                homeGroup.setAction_text(itemj.getString("action_text"));
                homeGroup.setType(itemj.getString("type"));
                homeGroup.setDisplay_type(itemj.getString("display_type"));
                homeGroup.setMin_version(itemj.getString("min_version"));
                homeGroup.setMax_version(itemj.getString("max_version"));
                homeGroup.setSort_num(itemj.getInt("sort_num"));
                homeGroup.setMaterial_num(itemj.getInt("material_num"));

                // Groups parsed before a failing one stay in homeStickers, since each group is
                // stored as soon as it is read.
                fillHomeStickers(homeGroup, itemj);

            }

            if (banner != null) {
                HomeBannerData.getInstance().parseJson(banner);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure sets the URL's max age to 0 through NetJsonCache.
            NetJsonCache cache = new NetJsonCache(context);
            cache.setNetApiMaxAge(context, HOME_NET_URL, 0);

        }
    }

    /**
     * Builds the group's items in array order and stores them under the group; ordering by
     * sort_num happens later, in getItems.
     */
    private void fillHomeStickers(HomeGroup group, JSONObject itemj) throws JSONException {
        JSONArray material = itemj.getJSONArray("material");
        List<HomeGroupItem> items = new ArrayList<>();
        for (int j = 0; j < material.length(); j++) {
            HomeGroupItem homeGroupItem = new HomeGroupItem();
            JSONObject itemJ = material.getJSONObject(j);
            homeGroupItem.setUniqid(itemJ.getString("uniqid"));
            homeGroupItem.setName(itemJ.getString("name"));
            homeGroupItem.setTitle_en(itemJ.getString("title_en"));
            homeGroupItem.setTitle_zh_tw(itemJ.getString("title_zh_tw"));
            homeGroupItem.setTitle_zh_cn(itemJ.getString("title_zh_cn"));
            homeGroupItem.setSmall_img(itemJ.getString("small_img"));
            homeGroupItem.setBig_img(itemJ.getString("big_img"));
            homeGroupItem.setType(itemJ.getString("type"));
            homeGroupItem.setDisplay_type(itemJ.getString("display_type"));
            homeGroupItem.setAction_text(itemJ.getString("action_text"));
            homeGroupItem.setAction_type(itemJ.getString("action_type"));
            homeGroupItem.setMin_version(itemJ.getString("min_version"));
            homeGroupItem.setMax_version(itemJ.getString("max_version"));
            homeGroupItem.setSort_num(itemJ.getInt("sort_num"));
            items.add(homeGroupItem);
        }

        homeStickers.put(group, items);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<HomeGroup, List<HomeGroupItem>> getHomeStickers() {
        return homeStickers;
    }

    /**
     * Sorts the group's list ascending by sort_num in place, so the map and every holder of that
     * list see the new order. A null group returns null, and any other group must be a key already
     * stored by a parse.
     */
    public List<HomeGroupItem> getItems(HomeGroup group) {
        if (group == null) {

            return null;
        }
        List<HomeGroupItem> items = homeStickers.get(group);
        Collections.sort(items, new Comparator<HomeGroupItem>() {
            @Override
            public int compare(HomeGroupItem o1, HomeGroupItem o2) {
                if (o1.getSort_num() > o2.getSort_num()) {

                    return 1;
                } else if (o1.getSort_num() < o2.getSort_num()) {

                    return -1;
                } else {

                    return 0;
                }
            }
        });

        return items;
    }

}
