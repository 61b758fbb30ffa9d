/*
 * Keeps one shared list of home banners parsed from a JSON array, sorted by each banner's index
 * and extended with a synthetic blur entry when handed out. HomeDataWrapper feeds parseJson after
 * a home response is parsed, and views read the list through getHomeBanners. getHomeBanners sorts
 * the list in place and returns that same list object rather than a copy, so later parses and
 * sorts show through to callers.
 */
package com.solrotec.melrenex.home;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * banner配置
 *
 */
public class HomeBannerData {

    private static HomeBannerData homeDataWrapper;

    List<HomeBannerItem> mHomeBannerItems = new ArrayList<>();
    private HomeBannerItem blurBannerItem;

    private HomeBannerData() {
    }

    public static HomeBannerData getInstance() {

        if (homeDataWrapper == null) {
            synchronized (HomeBannerData.class) {
                if (homeDataWrapper == null) {

                    homeDataWrapper = new HomeBannerData();
                }
            }

        }

        return homeDataWrapper;
    }

    public void parseJson(JSONArray data) {

        try {
            // An empty array keeps the previous banners; only a non-empty one replaces them.
            if (data.length() > 0) {
                mHomeBannerItems.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject itemj = data.getJSONObject(i);
                HomeBannerItem homeBannerItem = new HomeBannerItem();
                // A missing or mistyped key throws JSONException, which is caught below, so the
                // list keeps only the items read before the bad one, since the clear has already
                // run.
                homeBannerItem.setId(itemj.getInt("id"));
                homeBannerItem.setUniqid(itemj.getString("uniqid"));
                homeBannerItem.setName(itemj.getString("name"));
                homeBannerItem.setImage(itemj.getString("image"));

                homeBannerItem.setGroup(itemj.getString("group"));
                homeBannerItem.setSubgroup(itemj.getString("subgroup"));
                homeBannerItem.setIndex(itemj.getInt("index"));
                homeBannerItem.setDesc(itemj.getString("desc"));
                mHomeBannerItems.add(homeBannerItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void sortItems() {

        // Ascending by index, e.g. 3, 1, 2 becomes 1, 2, 3; Collections.sort is stable, so equal
        // indexes keep their current relative order.
        Collections.sort(mHomeBannerItems, new Comparator<HomeBannerItem>() {
            @Override
            public int compare(HomeBannerItem o1, HomeBannerItem o2) {
                if (o1.getIndex() > o2.getIndex()) {

                    return 1;
                } else if (o1.getIndex() < o2.getIndex()) {

                    return -1;
                } else {

                    return 0;
                }
            }
        });

    }

    /**
     * Sorts first and then inserts the blur banner at position 1. This happens once per instance
     * and only when there are at least two banners; it shares the first banner's index, so later
     * sorts keep it second. A later parseJson clear does not reset
     * blurBannerItem, so no new blur entry is added after that.
     */
    public List<HomeBannerItem> getHomeBanners() {
        sortItems();
        if (blurBannerItem == null) {
            if (mHomeBannerItems != null && mHomeBannerItems.size() > 1) {
                blurBannerItem = new HomeBannerItem();
                blurBannerItem.setGroup("blur");
                blurBannerItem.setIndex(mHomeBannerItems.get(0).getIndex());
                mHomeBannerItems.add(1, blurBannerItem);
            }
        }
        return mHomeBannerItems;
    }

}
