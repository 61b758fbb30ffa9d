/*
 * Loads the sticker catalog from the sticker API through NetJsonCache, reading the cached JSON
 * while it is fresh and the network otherwise, and sorts its entries into shared lists. Each group
 * under "data" becomes a StickersGroup mapped to its "conf" entries, and every entry also lands in
 * the all-stickers list plus any of the banner, home-banner, home-cell and recommended lists whose
 * flag is 1. One lazily created instance holds this state; callers run getData, then read the
 * getters once notified as Observers. A successful parse replaces every list with a new object, so
 * references taken earlier keep the old data.
 */
package com.mirino.libstickercollage.stickervertical.sticker;

import android.content.Context;
import android.text.TextUtils;

import com.mirino.libstickercollage.stickervertical.store.mag.NetJsonCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerDataWrapper extends Observable {
    /**
     * Entries with is_m_banner == 1, kept in ascending position order.
     */
    private List<StickerGroup> banners = new ArrayList<>();
    /**
     * Every conf entry of every group in response order; getStickerById searches this list.
     */
    private List<StickerGroup> stickers = new ArrayList<>();
    private List<StickerGroup> recs = new ArrayList<>();
    private List<StickerGroup> homeBanners = new ArrayList<>();
    private List<StickerGroup> homeCells = new ArrayList<>();
    private Map<StickersGroup, List<StickerGroup>> stickerWithGroup = new HashMap<>();


    /**
     * Serves both as the request URL and as the key under which NetJsonCache keeps the response
     * and its max age.
     */
    public static final String STICKER_NET_URL="https://m1.sticker-api.example/V1/FastMelreNex/getGroupStickers?statue=2";
    private static StickerDataWrapper dataWrapper;

    /**
     * The synchronized recheck keeps two first callers from each creating an instance.
     */
    public static StickerDataWrapper getInstance() {
        if (dataWrapper == null) {
            synchronized (StickerDataWrapper.class) {
                if (dataWrapper == null) {
                    dataWrapper = new StickerDataWrapper();
                }
            }
        }
        return dataWrapper;
    }


    /**
     * java.util.Observable only delivers notifyObservers while the changed flag is set, and clears
     * the flag afterwards, so parseJson sets it again before each notifyObservers.
     */
    private StickerDataWrapper() {
        setChanged();
    }

    public void getData(final Context context) {
        // A new cache object per call; its callback is registered before any request so a network
        // answer reaches parseJson.
        final NetJsonCache cache = new NetJsonCache(context);
        cache.setCacheCallback(new NetJsonCache.CacheCallback() {
            @Override
            public void jsonDown(String s) {
                //设置缓存接口更新时间为五天之后
                cache.setNetApiMaxAge(context, STICKER_NET_URL, 5 * 24 * 3600 * 1000L);
                parseJson(s, context);
            }

            @Override
            public void dataError() {

            }
        });
        // Expired entries are fetched again, passing 1 when a max age had been set and 0 when not;
        // fresh entries are parsed right away on the calling thread.
        if (cache.isExpires(context, STICKER_NET_URL)) {
            //缓存过期，需要从网上获取
            if (cache.isMaxSet(context, STICKER_NET_URL)) {
                //设置了有效期，从网上读取
                cache.getJsonFromNet(STICKER_NET_URL, 1);
            } else {
                //没设置有效期，从网上读取
                cache.getJsonFromNet(STICKER_NET_URL, 0);
            }
        } else {
            //缓存没过期，直接读缓存
            String json = cache.get(STICKER_NET_URL);
            parseJson(json, context);
        }
    }

    private void parseJson(String json, Context context) {
        // Empty or null JSON skips parsing, but observers are still notified below with the
        // previous data.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                // Any status other than 1 leaves the previous lists in place.
                if (status == 1) {
                    // Fresh lists are built from scratch, so a parse that throws partway leaves
                    // these new lists filled only up to the failing entry.
                    banners = new ArrayList<>();
                    stickers = new ArrayList<>();
                    recs = new ArrayList<>();
                    homeBanners = new ArrayList<>();
                    homeCells = new ArrayList<>();
                    stickerWithGroup = new HashMap<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        // getInt and getString give -1 and "" for missing or null keys, so absent
                        // fields do not abort parsing.
                        int groupId = getInt(jo, "id");
                        String name = getString(jo, "name");
                        String icon = getString(jo, "icon");
                        int sort_num = getInt(jo, "sort_num");
                        StickersGroup imageGroup = new StickersGroup(name, groupId, sort_num);
                        imageGroup.setGroupIcon(icon);
                        List<StickerGroup> imageStickers = new ArrayList<>();
                        // A missing "conf" array or "material" object does throw, which ends the
                        // whole parse in the catch block.
                        JSONArray confArray = jo.getJSONArray("conf");
                        StickerGroup bannerSticker;
                        for (int j = 0; j < confArray.length(); j++) {
                            bannerSticker = new StickerGroup();
                            JSONObject confJsonObject = confArray.getJSONObject(j);
                            int is_m_banner = getInt(confJsonObject, "is_m_banner");
                            int is_h_banner = getInt(confJsonObject, "is_h_banner");
                            int is_h_cell = getInt(confJsonObject, "is_h_cell");
                            int is_rec = getInt(confJsonObject, "is_rec");
                            int position = getInt(confJsonObject, "position");
                            bannerSticker.setIs_h_banner(is_h_banner);
                            bannerSticker.setIs_m_banner(is_m_banner);
                            bannerSticker.setIs_h_cell(is_h_cell);
                            bannerSticker.setIs_rec(is_rec);
                            bannerSticker.setPosition(position);
                            bannerSticker.setIsLock(getInt(confJsonObject, "is_lock"));
                            bannerSticker.setId(getString(confJsonObject, "uniqid"));
                            bannerSticker.setGroupId(getInt(confJsonObject, "g_id"));
                            JSONObject materialJsonObject = confJsonObject.getJSONObject("material");
                            bannerSticker.setIcon(getString(materialJsonObject, "icon"));
                            bannerSticker.setBanner(getString(materialJsonObject, "banner"));
                            bannerSticker.setImage(getString(materialJsonObject, "image"));
                            bannerSticker.setDesc(getString(materialJsonObject, "desc"));
                            bannerSticker.setName(getString(materialJsonObject, "name"));
                            bannerSticker.setStickers_zip(getString(materialJsonObject, "data_zip"));
                            bannerSticker.setSticker_number(getInt(materialJsonObject, "data_number"));
                            bannerSticker.setThumbs(getString(materialJsonObject, "thumbs"));
                            imageStickers.add(bannerSticker);
                            stickers.add(bannerSticker);
                            //m_Banner 总banner
                            if (is_m_banner == 1) banners.add(bannerSticker);
                            if (is_h_banner == 1) homeBanners.add(bannerSticker);
                            if (is_h_cell == 1) homeCells.add(bannerSticker);
                            if (is_rec == 1) recs.add(bannerSticker);
                        }
                        stickerWithGroup.put(imageGroup, imageStickers);
                        // Runs once per group, so the final list ends up sorted ascending by
                        // position; Collections.sort is stable, so positions 3, 1, 3 become 1, 3,
                        // 3 with the two 3s in their original order.
                        Collections.sort(banners, new Comparator<StickerGroup>() {
                            @Override
                            public int compare(StickerGroup o1, StickerGroup o2) {
                                if (o1.getPosition() == o2.getPosition()) {
                                    return 0;
                                }
                                return o1.getPosition() > o2.getPosition() ? 1 : -1;
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                //这里需要将缓存接口重新置0
                NetJsonCache cache = new NetJsonCache(context);
                // After a failed parse the URL's max age is set back to 0.
                cache.setNetApiMaxAge(context, STICKER_NET_URL, 0);
            }
        }
        // Reached after empty input, a non-1 status and a caught exception alike, so observers
        // hear back after each parse attempt; notifyObservers passes no argument, so they must
        // read the getters.
        setChanged();
        notifyObservers();
    }

    /**
     * Null or absent values become "", so the setters above never receive null from here.
     */
    private String getString(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.getString(key);
    }

    /**
     * -1 marks a missing or null value; callers compare flags with 1, so -1 is treated like 0.
     */
    public int getInt(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.isNull(key)) {
            return -1;
        }
        return jsonObject.getInt(key);
    }

    public List<StickerGroup> getBanners() {
        return banners;
    }

    public List<StickerGroup> getStickers() {
        return stickers;
    }

    /**
     * Replaces the list that getStickers returns and that getStickerById searches; the category
     * lists are not touched.
     */
    public void setStickers(List<StickerGroup> stickers) {
        this.stickers = stickers;
    }

    public List<StickerGroup> getRecs() {
        return recs;
    }

    public List<StickerGroup> getHomeBanners() {
        return homeBanners;
    }

    public List<StickerGroup> getHomeCells() {
        return homeCells;
    }

    public Map<StickersGroup, List<StickerGroup>> getStickerWithGroup() {
        return stickerWithGroup;
    }

    /**
     * Linear scan by uniqid in list order; the first match wins, and a null or empty id returns
     * null without scanning.
     */
    public StickerGroup getStickerById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (StickerGroup sticker : stickers) {
                if (id.equals(sticker.getId())) {
                    return sticker;
                }
            }
        }
        return null;
    }
}
