/*
 * Builds the list of cutout effects for the screens by merging two bundled asset entries with
 * entries parsed from a JSON reply that is cached per URL. getData runs on AppExecutor's pool: it
 * first rebuilds the bundled list, then either requests fresh JSON when the cache has expired or
 * replays the cached body. parseJson fills the shared effects list, sorts it and posts it to
 * liveData through handler, while request or parse failures publish only the bundled entries.
 * Observers of the Observable base are notified at the end of parseJson for any non-null body, and
 * the lookup methods search whatever effects currently holds.
 */
package com.solrotec.melrenex.cutouteffect;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nordavia.libfuncview.effect.onlinestore.resource.NetJsonCache;
import com.solrotec.melrenex.cutouteffect.cutout.NetJsonCache2;
import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;
import com.solrotec.melrenex.cutouteffect.util.net.AppExecutor;
import com.solrotec.melrenex.effect.WBEffectResType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out one lazily created instance, so every caller reading through it shares the
 * same effects list and LiveData.
 */
public class CutoutEffectLibData extends Observable {
    public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/picsjoin/";
    /**
     * Serves both as the request endpoint and as the key under which the caches store the reply
     * body and its max age.
     */
    public static final String EFFECT_NET_URL = "https://api.effects.example/V2/FastMelreNex/getGroupMatting";

    private static CutoutEffectLibData dataWrapper;

    /**
     * Cleared and refilled in place rather than replaced, so liveData is always given this same
     * list instance.
     */
    private List<CutEffectRes> effects = new ArrayList<>();
    private List<CutEffectRes> effectsLocal = new ArrayList<>();
    private MutableLiveData<List<CutEffectRes>> liveData = new MutableLiveData<>();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs it, so the first
     * getInstance call must come from a looper thread; LiveData.setValue further requires that to
     * be the main thread.
     */
    private Handler handler = new Handler();

    public LiveData<List<CutEffectRes>> getLiveData(){
        return liveData;
    }
    public CutoutEffectLibData() {
        // Observable only notifies while its changed flag is set, and notifyObservers clears it,
        // so parseJson sets it again before each notifyObservers.
        setChanged();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CutoutEffectLibData getInstance() {
        if (dataWrapper == null) {
            synchronized (CutoutEffectLibData.class) {
                if (dataWrapper == null) {
                    dataWrapper = new CutoutEffectLibData();
                }
            }
        }
        return dataWrapper;
    }

    public void getData(final Context context){
        AppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs before any cache or network work so every fallback path below already has
                // the bundled entries to publish.
                getLocal();
                final NetJsonCache2 cache = new NetJsonCache2(context);
                cache.setCacheCallback(new NetJsonCache2.CacheCallback() {
                    @Override
                    public void jsonDown(String json) {
                        // After a successful download the cache is marked fresh for a day (24 × 60
                        // × 60 × 1000 = 86,400,000 ms), so isExpires stays false and later calls
                        // replay the cached body until then.
                        cache.setNetApiMaxAge(context, EFFECT_NET_URL, 24 * 60 * 60 * 1000L);
                        parseJson(json, context);
                    }

                    @Override
                    public void dataError() {
                        // When the request fails, only the bundled entries are published; with
                        // none, effects and liveData stay as they were.
                        if (null != effectsLocal && effectsLocal.size() > 0) {
                            effects.clear();
                            effects.addAll(effectsLocal);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    liveData.setValue(effects);
                                }
                            });
                        }
                    }
                });
                // Only an expired cache triggers a request; otherwise the stored body is reparsed
                // without network access.
                if (cache.isExpires(context, EFFECT_NET_URL)) {
                    try {
                        JSONObject data = new JSONObject();
                        // The request body carries a fixed package name and the current time in
                        // whole seconds (milliseconds divided by 1000).
                        data.put("statue", 2);
                        data.put("package", "com.photoeditor.photoeffect.filter.stickers");
                        data.put("ts", System.currentTimeMillis() / 1000);
                        // The last argument is 1 when isMaxSet reports a stored max age for this
                        // URL, else 0.
                        if (cache.isMaxSet(context, EFFECT_NET_URL)) {
                            cache.getJsonFromNet(EFFECT_NET_URL, data, 1);
                        } else {
                            cache.getJsonFromNet(EFFECT_NET_URL, data, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Building the request failed, so the bundled entries are published
                        // instead, this time copied into effects on the handler thread.
                        if (null != effectsLocal && effectsLocal.size() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    effects.clear();
                                    effects.addAll(effectsLocal);
                                    liveData.setValue(effects);
                                }
                            });
                        }
                    }
                } else {
                    // Parsed on the main thread, as a downloaded reply is: only there is the
                    // shared list cleared and refilled, where the screens read it.
                    final String s = cache.get(EFFECT_NET_URL);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseJson(s, context);
                        }
                    });
                }

            }
        });
    }

    private void getLocal() {
        try {
            CutEffectRes cutEffectRes = new CutEffectRes();
            cutEffectRes.setDesc("In this world, there are many people who have super powers like the Flash");
            cutEffectRes.setImage_w_h("720_1032");
            cutEffectRes.setImgUrl("file:///android_asset/cut/Flash/eff.webp");
            cutEffectRes.setMin_version("1.0");
            cutEffectRes.setPosition(2);
            cutEffectRes.setRawimg("file:///android_asset/cut/Flash/yt.webp");
            cutEffectRes.setResId("3");
            cutEffectRes.setResName("Flash");
            cutEffectRes.setResType(WBEffectResType.ASSETS);
            cutEffectRes.setSort_num(101);
            cutEffectRes.setUniqueId("5f040b0de4b43");
            cutEffectRes.setZipUrl("cut/Flash/data.zip");

            CutEffectRes cutEffectRes2 = new CutEffectRes();
            cutEffectRes2.setDesc("The world in oil painting is amazing time");
            cutEffectRes2.setImage_w_h("720_926");
            cutEffectRes2.setImgUrl("file:///android_asset/cut/Oil/eff.webp");
            cutEffectRes2.setMin_version("1.0");
            cutEffectRes2.setPosition(5);
            cutEffectRes2.setRawimg("file:///android_asset/cut/Oil/yt.webp");
            cutEffectRes2.setResId("4");
            cutEffectRes2.setResName("Oil Painting");
            cutEffectRes2.setResType(WBEffectResType.ASSETS);
            cutEffectRes2.setSort_num(100);
            cutEffectRes2.setUniqueId("5f040b472ac2e");
            cutEffectRes2.setZipUrl("cut/Oil/data.zip");

            // A new list each time, so repeated getData calls don't duplicate the bundled entries
            // and a list being read on the main thread is never emptied.
            List<CutEffectRes> local = new ArrayList<>();
            local.add(cutEffectRes);
            local.add(cutEffectRes2);
            effectsLocal = local;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a reply body into effects: online entries first, bundled entries appended, then sorted
     * by sort_num and posted to liveData. Any JSONException falls back to the bundled entries and
     * expires the cache so the next getData requests again.
     */
    private void parseJson(String resultBack,Context context) {
        try {
            // A missing body sets the max age to 0 so the next getData call sees the cache as
            // expired; the early return also skips the notifyObservers at the end.
            if (resultBack == null) {
                NetJsonCache cache = new NetJsonCache(context);
                cache.setNetApiMaxAge(context, EFFECT_NET_URL, 0L);
                return;
            }

            JSONObject object = new JSONObject(resultBack);
            // A status other than 1, or an empty data array, leaves effects untouched and posts
            // nothing, though observers are still notified.
            if (object.getInt("status") == 1) {
                JSONArray dataArray = object.getJSONArray("data");
                if(dataArray != null && dataArray.length() > 0){
                    // Clearing waits until a non-empty data array is confirmed, so a reply with no
                    // data cannot wipe the current list.
                    effects.clear();
                    // data holds groups, each with its own conf array; all conf entries of all
                    // groups are flattened into the single effects list.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObj = (JSONObject) dataArray.get(i);
                        JSONArray conf = (JSONArray) dataObj.get("conf");
                        if(conf != null && conf.length() >0){
                            for(int j = 0; j < conf.length(); j ++){
                                CutEffectRes cutoutEffectRes = new CutEffectRes();
                                JSONObject confObj = (JSONObject) conf.get(j);
                                cutoutEffectRes.setResType(WBEffectResType.ONLINE);
                                cutoutEffectRes.setUniqueId(getString(confObj, "uniqid"));
                                cutoutEffectRes.setPosition(getInt(confObj, "position"));
                                cutoutEffectRes.setSort_num(getInt(confObj, "sort_num"));
                                cutoutEffectRes.setMin_version(getString(confObj, "min_version"));
                                cutoutEffectRes.setMax_version(getString(confObj, "max_version"));
                                cutoutEffectRes.setIs_hot(getInt(confObj, "is_hot"));
                                cutoutEffectRes.setIs_new(getInt(confObj, "is_new"));

                                // getJSONObject throws JSONException when material is absent,
                                // which sends the whole parse to the catch block below.
                                JSONObject material = confObj.getJSONObject("material");
                                if(material != null){
                                    cutoutEffectRes.setResId(getString(material, "id"));
                                    cutoutEffectRes.setResName(getString(material, "name"));
                                    cutoutEffectRes.setImgUrl(getString(material, "image"));
                                    cutoutEffectRes.setRawimg(getString(material, "rawimg"));
                                    cutoutEffectRes.setZipUrl(getString(material, "data_zip"));
                                    cutoutEffectRes.setImage_w_h(getString(material, "image_w_h"));
                                    cutoutEffectRes.setDesc(getString(material, "desc"));
                                }
                                effects.add(cutoutEffectRes);
                            }
                        }
                    }

                    // Bundled entries are added after the online ones, so the published list
                    // always contains both.
                    if (null != effectsLocal && effectsLocal.size() > 0) {
                        effects.addAll(effectsLocal);
                    }
                    // Sorts ascending by sort_num; Collections.sort is stable, so ties keep
                    // insertion order with online entries before bundled ones. Example: an online
                    // entry with sort_num 50 gives 50, Oil Painting (100), Flash (101), and an
                    // entry with no sort_num reads as -1 and comes first.
                    Collections.sort(effects, new Comparator<CutEffectRes>() {
                        @Override
                        public int compare(CutEffectRes o1, CutEffectRes o2) {
                            if (o1.getSort_num() == o2.getSort_num()) {
                                return 0;
                            } else if (o1.getSort_num() > o2.getSort_num()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    });

                    // Posted so the LiveData value is set on the handler's thread even when
                    // parsing runs elsewhere.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            liveData.setValue(effects);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Expiring the cache stops a body that failed to parse from being replayed on the next
            // call.
            NetJsonCache cache = new NetJsonCache(context);
            cache.setNetApiMaxAge(context,EFFECT_NET_URL,0L);
            if (null != effectsLocal && effectsLocal.size() > 0) {
                effects.clear();
                effects.addAll(effectsLocal);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        liveData.setValue(effects);
                    }
                });
            }
        }
        // Needed because notifyObservers only notifies, and then clears the flag, while it is set.
        setChanged();
        notifyObservers();
    }

    /**
     * Returns "" when the key is absent or holds JSON null, so setters never receive null from a
     * missing field; other values are converted to text by getString.
     */
    private String getString(JSONObject jsonObject, String field)
            throws JSONException {

        String tempStr;
        if (jsonObject.isNull(field)) {
            tempStr = "";
        } else {
            tempStr = jsonObject.getString(field);
        }
        return tempStr;
    }

    /**
     * Returns -1 when the key is absent or JSON null; a value that cannot be read as a number
     * throws JSONException.
     */
    public int getInt(JSONObject jsonObject, String field)
            throws JSONException {

        int value;
        if (jsonObject.isNull(field)) {
            value = -1;
        } else {
            value = jsonObject.getInt(field);
        }
        return value;
    }

    public List<CutEffectRes> getEffects() {
        return effects;
    }

    /**
     * Empties a directory but keeps the directory itself, except that it deletes the directory
     * when listFiles returns null; a path that is not a directory is left alone.
     */
    protected void deleteUselessFile(String path) {
        File fileDir = new File(path);
        if (fileDir.isDirectory()) {
            File[] listFile = fileDir.listFiles();
            if (listFile == null) {
                fileDir.delete();
                return;
            }
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    deleteDirectory(listFile[i]);
                } else {
                    listFile[i].delete();
                }
            }
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory.
     */
    protected void deleteDirectory(File file) {
        if (!file.exists())
            return;
        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteDirectory(files[i]);
        }
        file.delete();
    }

    /**
     * Linear search returning the first entry whose unique id matches; a null or empty id returns
     * null.
     */
    public CutEffectRes getEffectByUniqId(String uniqId) {
        if (!TextUtils.isEmpty(uniqId)) {
            if (effects.size() == 0)
                return null;
            for (CutEffectRes effect : effects) {
                if (uniqId.equals(effect.getUniqueId()))
                    return effect;
            }
        }
        return null;
    }

    //获得自定义美化效果在效果在集合中的位置
    public int getEffectPosByUniqId(String uniqId) {
        // The index follows the current sorted order of effects, so it can change after each
        // publish; -1 means no match or an empty id.
        if (!TextUtils.isEmpty(uniqId) && effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                if (uniqId.equals(effects.get(i).getUniqueId()))
                    return i;
            }
        }
        return -1;
    }


    /**
     * Matches by unique id rather than by reference, so an object kept from before a refill is
     * still found at its new index.
     */
    public int getEffectPosByRes(CutEffectRes cutoutEffectRes) {
        if (cutoutEffectRes == null)
            return -1;
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getUniqueId().equals(cutoutEffectRes.getUniqueId()))
                return i;
        }
        return -1;
    }
}
