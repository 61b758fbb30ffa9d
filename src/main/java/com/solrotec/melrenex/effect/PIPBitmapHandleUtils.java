/*
 * Turns effect packages into bitmap operations. generateTypes reads a package's config.json into a
 * list of type/path entries, judgeVersion scans that list for types it does not recognize, and
 * handleType applies one FILTER, BLEND_SCREEN or BLEND_SOFTLT step to a bitmap with GPU filters.
 * Each method is given a WBEffectResType: ASSETS reads from the app's asset folder, and any other
 * value reads from a directory on storage. createFilterForTwoInputFilter and getString are the
 * storage-side helpers for lookup images and config text. No state is kept between calls, since
 * every method is static.
 */
package com.solrotec.melrenex.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miribex.lib.bitmap.BitmapDbUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nordavia.instafilter.GPUFilter;
import org.nordavia.lib.filter.gpu.GPUFilterType;
import org.nordavia.lib.filter.gpu.GPUImageFilterCreator;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageTwoInputFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImageLookupFilter;

public class PIPBitmapHandleUtils {

    /**
     * Returns the processed bitmap for one step, or null when type matches none of the three
     * handled kinds, so a PIP, EFFECTS or VIDEO step yields null here. type must be non-null.
     * zipPath is the step's folder, an asset path for ASSETS and a storage path otherwise, and the
     * image inside it is effect.png, screen.png or soft.png by type. Example: zipPath "a/pip1"
     * with FILTER reads "a/pip1/effect.png" as the lookup table.
     */
    public static Bitmap handleType(Context context, String type, WBEffectResType resType, Bitmap bit, String zipPath) {
        if (type.equals(PIPBItmapHandleType.FILTER)) {
            // 滤镜
            if (resType == WBEffectResType.ASSETS) {
                return GPUFilter.filterForFilter(bit, GPUImageFilterCreator.createFilterForTwoInputFilter(context, zipPath + "/effect" + ".png", GPUImageLookupFilter.class));
            } else {
                // The local variant decodes the lookup image straight from the file path instead
                // of going through the asset-based library creator.
                return GPUFilter.filterForFilter(bit, createFilterForTwoInputFilter(context, zipPath + "/effect" + ".png", GPUImageLookupFilter.class));
            }
        } else if (type.equals(PIPBItmapHandleType.BLEND_SCREEN)) {
            // screen blend
            Bitmap src;
            if (resType == WBEffectResType.ASSETS) {
                src = BitmapDbUtil.getImageFromAssetsFile(context.getResources(), zipPath + "/screen" + ".png");
            } else {
                src = BitmapFactory.decodeFile(zipPath + "/screen" + ".png");
            }
            GPUImageFilter screenFilter = GPUFilter.createFilterForBlendType(context, GPUFilterType.BLEND_SCREEN, src);
            // Mix 1 gives the screen image full strength; the soft-light branch below leaves its
            // filter's mix as created.
            screenFilter.setMix(1f);
            return GPUFilter.filterForFilter(bit, screenFilter);
        } else if (type.equals(PIPBItmapHandleType.BLEND_SOFTLT)) {
            // soft light blend
            Bitmap src;
            if (resType == WBEffectResType.ASSETS) {
                src = BitmapDbUtil.getImageFromAssetsFile(context.getResources(), zipPath + "/soft" + ".png");
            } else {
                src = BitmapFactory.decodeFile(zipPath + "/soft" + ".png");
            }
            return GPUFilter.filterForFilter(bit, GPUFilter.createFilterForBlendType(context, GPUFilterType.BLEND_SOFT_LIGHT, src));
        }

        return null;
    }

    /**
     * Builds a two-input filter of the given class with the image at imgPath as its second input.
     * filterClass needs an accessible no-argument constructor for newInstance. If construction
     * fails or the file does not decode, a plain GPUImageFilter is returned instead, so callers
     * always get a non-null filter.
     */
    public static GPUImageFilter createFilterForTwoInputFilter(final Context context, String imgPath, Class<? extends GPUImageTwoInputFilter> filterClass) {
        GPUImageFilter plainFilter = new GPUImageFilter();
        try {
            GPUImageTwoInputFilter twoInputFilter = filterClass.newInstance();
            Bitmap image = BitmapFactory.decodeFile(imgPath);
            if (image == null) {
                return plainFilter;
            }
            twoInputFilter.setBitmap(image);
            return twoInputFilter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plainFilter;
    }

    /**
     * Decodes the stream as GBK and joins the lines with their line breaks removed. That is
     * harmless for JSON but changes multi-line text. The stream is closed once read.
     */
    public static String getString(InputStream in) {

        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(in, "gbk");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // On an IOException mid-read, the text gathered so far is returned.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * Reads config.json from the package folder and returns one EffectTypePathObject per element
     * of its "data" array, with each path prefixed by the folder. Example: folder "fx/rain" and
     * entry {"type":"t","path":"pip1"} give path "fx/rain/pip1". A missing or unparsable config
     * yields an empty list, and a failure partway through keeps the entries added before it.
     */
    public static List<EffectTypePathObject> generateTypes(Context context, WBEffectRes obj) {
        List<EffectTypePathObject> list = new ArrayList<>();
        String dirPath;
        if (obj.getResType() == WBEffectResType.ASSETS) {
            dirPath = obj.getZipUrl();
        } else {
            // This is the same folder save() unzips into, so a downloaded package is found here
            // after extraction.
            dirPath = EffectLibData.DIR + context.getPackageName() + "/teffect/" + obj.getResName() + "_data";
        }

        // 解析Json
        if (obj.getResType() == WBEffectResType.ASSETS) {
            try {
                InputStream is =  context.getAssets().open(dirPath + "/" + "config.json");
                // Asset configs are decoded as UTF-8, while storage configs go through getString
                // instead.
                InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");

                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line;
                StringBuilder stringBuilder = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                reader.close();
                inputStreamReader.close();

                JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                JSONArray items = jsonObject.getJSONArray("data");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject j = (JSONObject)items.get(i);
                    String type = j.getString("type");
                    String path = j.getString("path");

                    EffectTypePathObject p = new EffectTypePathObject();
                    p.setType(type);
                    p.setPath(dirPath + "/" + path);
                    list.add(p);
                }
            } catch (Exception e) {

            }
        } else {
            // When the file is absent, no parse is tried and the list stays empty.
            File f = new File(dirPath + "/" + "config.json");
            if (f.exists()) {
                try {
                    String jsonStr = getString(new FileInputStream(f.getAbsolutePath()));
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray items = jsonObject.getJSONArray("data");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject j = (JSONObject)items.get(i);
                        String type = j.getString("type");
                        String path = j.getString("path");

                        EffectTypePathObject p = new EffectTypePathObject();
                        p.setType(type);
                        p.setPath(dirPath + "/" + path);
                        list.add(p);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return list;
    }

    // 判断是否含有不支持的类型
    public static boolean judgeVersion(Context context, WBEffectRes obj) {
        // Returns true only when the config lists at least one type outside the six known ones. An
        // empty or unreadable config gives false, the same result as a fully supported one.
        List<EffectTypePathObject> localList  = generateTypes(context, obj);
        if (localList.size() == 0) {
            return false;
        } else {

            boolean isFind = false;
            for (int i = 0; i < localList.size(); i++) {
                String type = localList.get(i).getType();
                if (type.equals(PIPBItmapHandleType.FILTER)) {

                } else if (type.equals(PIPBItmapHandleType.BLEND_SCREEN)) {

                } else if (type.equals(PIPBItmapHandleType.BLEND_SOFTLT)) {

                } else if (type.equals(PIPBItmapHandleType.PIP)) {

                } else if (type.equals(PIPBItmapHandleType.EFFECTS)) {

                } else if (type.equals(PIPBItmapHandleType.VIDEO)) {

                } else {
                    isFind = true;
                }
            }
            return isFind;
        }
    }
}
