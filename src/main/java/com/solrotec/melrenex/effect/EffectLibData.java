/*
 * Holds the online effect catalogue as a process-wide singleton and announces each refresh through
 * java.util.Observable. getData either parses the cached JSON right away or asks NetJsonCache to
 * fetch it, and both paths end in parseJson. parseJson flattens every group's conf entries into
 * WBEffectRes items, sorts them by sort_num and notifies observers. initFileDir must run before
 * getData, because the download folder that is cleared on a fresh fetch is built from DIR.
 * getEffects returns the live list, so readers see later refreshes in place.
 */
package com.solrotec.melrenex.effect;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.nordavia.libfuncview.effect.onlinestore.resource.NetJsonCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectLibData extends Observable {
    public static String DIR;//文件初始地址
    public static  final String EFFECT_NET_URL="http://m1.effects-server.example/V1/FastMelreNex/getGroupEffects?statue=2";
    private List<WBEffectRes> effects;
    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still be
     * made and would not share this list.
     */
    private static EffectLibData dataWrapper;

    public static EffectLibData getInstance() {
        if(dataWrapper == null){
            synchronized (EffectLibData.class){
                if(dataWrapper == null){
                    dataWrapper = new EffectLibData();
                }
            }
        }
        return dataWrapper;
    }

    public EffectLibData() {
        this.effects=new ArrayList<>();
        // Observable only delivers notifyObservers while the changed flag is set, and it clears
        // the flag afterwards; parseJson sets it again before each notify.
        setChanged();
    }


    public void initFileDir(Context context)
    {
        // Prefers the app's external files directory and ends that path with a slash; when it is
        // unavailable the shared storage root is used instead.
        File file = context.getExternalFilesDir(null);
        if(file== null){
            DIR= Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        else{
            DIR=file.getAbsolutePath()+"/";
        }
    }

    public void getData(final Context context)
    {
        final NetJsonCache cache=new NetJsonCache(context);
        cache.setCacheCallback(new NetJsonCache.CacheCallback() {
            @Override
            public void jsonDown(String result) {
                // A fresh download resets the cache's max age before parsing, so later calls read
                // the cache until it expires.
                cache.setNetApiMaxAge(context,EFFECT_NET_URL,129600000L);
                parseJson(result,context);
            }
            @Override
            public void dataError() {
                Toast.makeText(context, "please check your network!!!", Toast.LENGTH_SHORT).show();
            }
        });
        // On an expired cache, the fetch uses mode 0 and clears the downloaded effects folder if
        // no max age was ever set, and uses mode 1 otherwise. On a valid cache the stored JSON is
        // parsed directly.
        if(cache.isExpires(context,EFFECT_NET_URL)){
            if(!cache.isMaxSet(context,EFFECT_NET_URL))
            {
                cache.getJsonFromNet(EFFECT_NET_URL,0);
                this.deleteUselessFile(DIR+context.getPackageName()+"/teffect");
            }else{
                cache.getJsonFromNet(EFFECT_NET_URL,1);
            }
        }else{
            String result=cache.get(EFFECT_NET_URL);
            parseJson(result,context);
        }
    }

    private void parseJson(String result,Context mContext)
    {
        // A null result returns without notifying, so observers keep the previous list.
        if(result==null){
            return ;
        }

        try {
            JSONObject jobj=new JSONObject(result);
            int status=jobj.getInt("status");
            if(status==1)
            {
                JSONArray jarray=jobj.getJSONArray("data");
                // The list is cleared only when data has entries. A status other than 1 or an
                // empty array keeps the old items, but observers are still notified below.
                if(jarray!=null&&jarray.length()>0)
                {
                    effects.clear();
                    for(int i=0;i<jarray.length();i++)
                    {
                        JSONObject temp_obj=(JSONObject)jarray.get(i);
                        // Each group adds its conf entries in order, which flattens all groups
                        // into one list.
                        JSONArray temp_array=(JSONArray)temp_obj.get("conf");
                        if(temp_array!=null&&temp_array.length()>0)
                        {
                            for(int j=0;j<temp_array.length();j++)
                            {
                                WBEffectRes temp_item=new WBEffectRes();
                                JSONObject temp_json=(JSONObject)temp_array.get(j);
                                temp_item.setResType(WBEffectResType.ONLINE);
                                temp_item.setUniqueId(getString(temp_json,"uniqid"));
                                temp_item.setPosition(getInt(temp_json,"position"));
                                temp_item.setSort_num(getInt(temp_json,"sort_num"));
                                temp_item.setMin_version(getString(temp_json,"min_version"));
                                temp_item.setMax_version(getString(temp_json,"max_version"));
                                // getJSONObject throws when material is missing, which ends
                                // parsing through the catch with the list holding only the items
                                // added so far.
                                JSONObject temp_json2 = temp_json.getJSONObject("material");
                                if(temp_json2!=null){
                                    temp_item.setResId(getString(temp_json2,"id"));
                                    temp_item.setResName(getString(temp_json2,"name"));
                                    temp_item.setImgUrl(getString(temp_json2,"image"));
                                    temp_item.setIconUrl(getString(temp_json2,"icon"));
                                    temp_item.setDescripUrl(getString(temp_json2,"banner"));
                                    temp_item.setZipUrl(getString(temp_json2,"data_zip"));
                                    temp_item.setType(getString(temp_json2,"type"));
                                    temp_item.setImage_w_h(getString(temp_json2,"image_w_h"));
                                    temp_item.setRawimg(getString(temp_json2,"rawimg"));
                                }
                                effects.add(temp_item);

                            }
                        }
                    }

                    // Sorts ascending by sort_num; a missing sort_num reads as -1 and sorts first.
                    // Collections.sort is stable, so equal values keep their JSON order.
                    Collections.sort(effects, new Comparator<WBEffectRes>() {
                        @Override
                        public int compare(WBEffectRes o1, WBEffectRes o2) {
                            if(o1.getSort_num()==o2.getSort_num()){
                                return 0;
                            }
                            else if(o1.getSort_num()>o2.getSort_num()){
                                return 1;
                            }else{
                                return -1;
                            }
                        }
                    });

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            final NetJsonCache cache=new NetJsonCache(mContext);
            cache.setNetApiMaxAge(mContext,EFFECT_NET_URL,0L);//如果json解析出错 把有效期设置成0 下一次从网络获取数据
        }

        // Observable ignores notifyObservers unless changed is set, so it is set here on every
        // path that reaches this point, including a parse error.
        setChanged();
        notifyObservers();
    }

    private String getString(JSONObject mJSONObject, String key) throws JSONException {
        // isNull is true both for an absent key and for an explicit JSON null.
        if(mJSONObject.isNull(key)){
            return "";
        }
        return mJSONObject.getString(key);
    }

    public int getInt(JSONObject pJSONObject, String key)throws JSONException
    {
        if(pJSONObject.isNull(key)){
            return -1;
        }
        return pJSONObject.getInt(key);
    }

    public List<WBEffectRes> getEffects() {
        return effects;
    }

    protected void deleteUselessFile(String path)
    {
        File file=new File(path);
        // Empties the directory but keeps it; the directory itself is deleted only when listing it
        // fails. Nothing happens when the path is not a directory.
        if(file.isDirectory()){
            File[] files =file.listFiles();
            if(files == null){
                file.delete();
                return ;
            }
            for(int i=0;i<files.length;i++){
                if(files[i].isDirectory()){
                    deleteDirectory(files[i]);
                }
                else{
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Depth-first: children go before their parent, since File.delete fails on a non-empty
     * directory.
     */
    protected void deleteDirectory(File dir) {
        if (!dir.exists()) {
            return;
        }

        if (dir.isFile()) {
            dir.delete();
            return;
        }

        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteDirectory(files[i]);
        }

        dir.delete();
    }

    public WBEffectRes getEffectByUniqId(String uniqId){
        if(TextUtils.isEmpty(uniqId)){
            return null;
        }
        if(effects.size() == 0){
            return null;
        }
        // A linear scan that returns the first item whose id matches, or null when none does.
        for(WBEffectRes effect:effects){
            if(uniqId.equals(effect.getUniqueId())){
                return effect;
            }
        }
        return null;
    }
}
