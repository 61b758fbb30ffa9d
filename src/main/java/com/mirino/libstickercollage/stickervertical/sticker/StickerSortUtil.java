/*
 * Keeps the user's sticker order as a JSON array of names stored under one preference key, written
 * whole by saveSp and extended at the front by saveItem. sort and sort2 apply that order in place,
 * moving each saved name to its saved index so the listed stickers come first and the rest follow.
 */
package com.mirino.libstickercollage.stickervertical.sticker;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class StickerSortUtil {
    private StickerSortUtil() {
    }

    private static StickerSortUtil sortUtil;

    public static StickerSortUtil getInstance() {
        if (sortUtil == null) {
            synchronized (StickerSortUtil.class) {
                if (sortUtil == null) {
                    sortUtil = new StickerSortUtil();
                }
            }
        }
        return sortUtil;
    }

    public static final String SP_STICKER_STORE = "sp_sticker_store";
    public static final String KEY_STICKER_STORE = "key_sticker_store";

    /**
     * Overwrites the whole stored array with the given string.
     */
    public void saveSp(Context c, String json) {
        DMPreferencesUtil.save(c, SP_STICKER_STORE, KEY_STICKER_STORE, json);
    }

    /**
     * 保存至首部
     */
    public void saveItem(Context c, String name) {
        // Does nothing until some order has been saved, and does not drop an existing copy of the
        // name, so ["B","A"] with "A" becomes ["A","B","A"]; any exception is swallowed.
        String spJson = DMPreferencesUtil.get(c, SP_STICKER_STORE, KEY_STICKER_STORE);
        try {
            if (TextUtils.isEmpty(spJson)) {
                return;
            }
            JSONArray array = new JSONArray(spJson);
            List<String> list = new ArrayList<>();
            list.add(name);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            JSONArray newJson = new JSONArray(list);
            saveSp(c, newJson.toString());
        } catch (Exception e) {
        }
    }

    public void sort(Context c, List<StickerGroup> stickers) {
        String spJson = DMPreferencesUtil.get(c, SP_STICKER_STORE, KEY_STICKER_STORE);
        try {
            if (TextUtils.isEmpty(spJson)) {
                return;
            } else {
                JSONArray array = new JSONArray(spJson);
                // The saved order is applied only when it is no longer than the list; otherwise
                // the list stays untouched.
                if (array.length() <= stickers.size()) {
                    String name;
                    // Walks the saved names from last to first, swapping each match into index i:
                    // for [X,Y,Z] and ["Z","X"], "X" moves to 1 giving [Y,X,Z], then "Z" moves to
                    // 0 giving [Z,X,Y]; a name not found leaves that slot unchanged.
                    for (int i = array.length() - 1; i >= 0; i--) {
                        name = array.getString(i);
                        for (int j = 0; j < stickers.size(); j++) {
                            if (stickers.get(j).getName().equals(name)) {
                                Collections.swap(stickers, i, j);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same algorithm for store entities, but only JSONException is caught here, so other runtime
     * exceptions reach the caller, unlike in sort.
     */
    public void sort2(Context c, List<StickerStoreEntity> stickers) {
        String spJson = DMPreferencesUtil.get(c, SP_STICKER_STORE, KEY_STICKER_STORE);
        try {
            if (TextUtils.isEmpty(spJson)) {
                return;
            } else {
                JSONArray array = new JSONArray(spJson);
                if (array.length() <= stickers.size()) {
                    String name;
                    for (int i = array.length() - 1; i >= 0; i--) {
                        name = array.getString(i);
                        for (int j = 0; j < stickers.size(); j++) {
                            if (stickers.get(j).getName().equals(name)) {
                                Collections.swap(stickers, i, j);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
