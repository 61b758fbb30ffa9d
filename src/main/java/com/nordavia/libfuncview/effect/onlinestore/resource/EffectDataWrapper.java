package com.nordavia.libfuncview.effect.onlinestore.resource;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The online filter store's catalogue, in the shape of the effects catalogue
 * ({"status":1,"data":[{"conf":[{"uniqid","material":{"name",…}}]}]}), fetched through NetJsonCache
 * and kept for 36 hours. A reply that fails to parse sets the age to 0, so the next call fetches
 * again; when the server can't be reached the list stays as it was. The list is set on the main
 * thread, where getData is called and the cache answers.
 */
public class EffectDataWrapper {

    public static final String FILTER_NET_URL = "http://m1.filter-api.example/V1/FastMelreNex/getGroupFilters?statue=2";
    private static final long MAX_AGE = 36 * 3600 * 1000L;
    private static EffectDataWrapper instance;

    private final MutableLiveData<List<WBEMaterialRes>> materials = new MutableLiveData<List<WBEMaterialRes>>(new ArrayList<WBEMaterialRes>());

    public static synchronized EffectDataWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new EffectDataWrapper();
        }
        return instance;
    }

    public void getData(final Context context) {
        final NetJsonCache cache = new NetJsonCache(context);
        cache.setCacheCallback(new NetJsonCache.CacheCallback() {
            @Override
            public void jsonDown(String json) {
                cache.setNetApiMaxAge(context, FILTER_NET_URL, MAX_AGE);
                parseJson(json, context);
            }

            @Override
            public void dataError() {
            }
        });
        if (cache.isExpires(context, FILTER_NET_URL)) {
            cache.getJsonFromNet(FILTER_NET_URL, cache.isMaxSet(context, FILTER_NET_URL) ? 1 : 0);
        } else {
            parseJson(cache.get(FILTER_NET_URL), context);
        }
    }

    private void parseJson(String json, Context context) {
        if (json == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (root.getInt("status") != 1) {
                return;
            }
            List<WBEMaterialRes> list = new ArrayList<>();
            JSONArray data = root.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONArray conf = data.getJSONObject(i).getJSONArray("conf");
                for (int j = 0; j < conf.length(); j++) {
                    JSONObject item = conf.getJSONObject(j);
                    JSONObject material = item.getJSONObject("material");
                    String name = material.getString("name");
                    // A downloaded filter is unpacked to <files>/filter/<name>_data/.
                    File contentDir = new File(context.getFilesDir(), "filter/" + name + "_data");
                    list.add(new WBEMaterialRes(item.getString("uniqid"), name, contentDir.getPath(),
                            material.getString("image"), material.getString("data_zip")));
                }
            }
            materials.setValue(list);
        } catch (JSONException e) {
            e.printStackTrace();
            new NetJsonCache(context).setNetApiMaxAge(context, FILTER_NET_URL, 0);
        }
    }

    /**
     * The filters of the catalogue, in its order; a new list after each parse.
     */
    public LiveData<List<WBEMaterialRes>> getMaterials() {
        return materials;
    }

    /**
     * Null when no filter of the catalogue has this uniqid.
     */
    public WBEMaterialRes getEffectByUniqid(String uniqid) {
        for (WBEMaterialRes material : materials.getValue()) {
            if (material.getUniqid().equals(uniqid)) {
                return material;
            }
        }
        return null;
    }
}
