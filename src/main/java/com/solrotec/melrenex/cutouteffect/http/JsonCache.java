/*
 * Keeps JSON replies on disk in a DiskLruCache capped at 50 MB under hashed keys, and fetches them
 * through AsycHttpJsonRequest. The first getInstance builds the shared instance, whose constructor
 * empties the cache folder once (guarded by a preference flag) and then opens the cache.
 * getJsonFromNet sends a request, stores the reply with put or update, and passes it to the
 * callback that setCacheCallback registered for the same key. Expiry is kept apart from the cache,
 * in preferences: setNetApiMaxAge records a time and a lifetime, and isExpires and isMaxSet read
 * them back. If the cache fails to open, cache reads return null and writes do nothing.
 */
package com.solrotec.melrenex.cutouteffect.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class JsonCache {
    public static final String TAG = "NetJsonCache";
    private final static int VERSION = 201710;
    private final static int VALUE_COUNT = 1;
    private final static String SP_NET_API_MAX_AGE = "net_api_max_age";
    private static JsonCache instance;
    /**
     * Null when opening failed; each cache method checks it before use.
     */
    private DiskLruCache cache;
    /**
     * One callback per request key, looked up when a reply arrives; close sets the map to null.
     */
    private Map<String, CacheCallback> cacheCallbackMap = new HashMap<>();

    public interface CacheCallback {
        void jsonDown(String json);

        void dataError();
    }

    /**
     * The application context is used only for the file and preference lookups in the constructor.
     */
    public static JsonCache getInstance(Context context) {
        if (instance == null) {
            synchronized (JsonCache.class) {
                if (instance == null) {
                    instance = new JsonCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private JsonCache() {
    }

    private JsonCache(Context context) {
        try {
            // The suffix is appended straight to the files directory path with no separator, so
            // the folder sits beside that directory, not inside it.
            File cacheDir = new File(context.getFilesDir().getAbsolutePath() + ".picsjoin/" + context.getPackageName() + "/json/");
            deleteConfig(context, cacheDir);
            cache = DiskLruCache.open(cacheDir, VERSION, VALUE_COUNT, 50 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the cache folder the first time these preferences are seen; the flag is committed in
     * finally, so a delete that throws is not retried.
     */
    private void deleteConfig(Context context, File cacheDir) {
        SharedPreferences preferences = context.getSharedPreferences("json_file", Context.MODE_PRIVATE);
        boolean cleared = preferences.getBoolean("json", false);
        if (!cleared) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("json", true);
            try {
                DiskLruCache.deleteContents(cacheDir);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                editor.commit();
            }
        }
    }

    /**
     * Expired when no lifetime was set for the key, or once the recorded time plus the lifetime is
     * no longer in the future: set at 1000 with max age 500, the key is fresh at 1400 and expired
     * from 1500 on.
     */
    public boolean isExpires(Context context, String key) {// key为请求的key值
        SharedPreferences preferences = context.getSharedPreferences(SP_NET_API_MAX_AGE, Context.MODE_PRIVATE);
        long now = preferences.getLong(key + "_now", -1);// 设置最大过期时间时的时间
        long max_age = preferences.getLong(key + "_max_age", -1);// 最大过期时间
        if (max_age == -1) {
            return true;
        } else {
            return !(now + max_age > System.currentTimeMillis());
        }
    }

    /**
     * Stores the current time and the lifetime in milliseconds under the key with _now and
     * _max_age suffixes; commit writes synchronously.
     */
    public void setNetApiMaxAge(Context context, String key, long max_age) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NET_API_MAX_AGE, Context.MODE_PRIVATE).edit();
        editor.putLong(key + "_now", System.currentTimeMillis());
        editor.putLong(key + "_max_age", max_age);
        editor.commit();
    }

    /**
     * True once setNetApiMaxAge has run for the key; an unset value reads as -1, so a stored -1
     * also counts as unset.
     */
    public boolean isMaxSet(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NET_API_MAX_AGE, Context.MODE_PRIVATE);
        long max_age = preferences.getLong(key + "_max_age", -1);// 最大过期时间
        return max_age != -1;
    }

    /**
     * Writes the JSON as value 0 under the hashed key and flushes at once; an exception is printed
     * and ignored.
     */
    public void put(String key, String json) {
        if (cache != null) {
            try {
                DiskLruCache.Editor editor = cache.edit(key(key));
                editor.set(0, json);
                editor.commit();
                cache.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns value 0 for the hashed key, or null when the cache did not open, the key is absent
     * or reading throws; the read goes through an editor that is committed and flushed.
     */
    public String get(String key) {
        if (cache == null) return null;
        try {
            DiskLruCache.Snapshot s = cache.get(key(key));
            if (s == null) return null;
            DiskLruCache.Editor editor = s.edit();
            String json = editor.getString(0);
            editor.commit();
            cache.flush();
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        if (cache != null)
            try {
                cache.remove(key(key));
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * A missing entry, or an exception while reading (an IOException, or a cache closed while a
     * request ran), falls back to a plain put.
     */
    public void update(String key, String json) {
        if (cache != null)
            try {
                DiskLruCache.Snapshot s = cache.get(key(key));
                if (s != null) {
                    DiskLruCache.Editor editor = s.edit();
                    editor.set(0, json);
                    editor.commit();
                    cache.flush();
                } else {
                    put(key, json);
                }
            } catch (Exception e) {
                e.printStackTrace();
                put(key, json);
            }
    }

    /**
     * This object must not be used after close because its callback map is null; replies to
     * requests still running are dropped. The next getInstance builds a new cache.
     */
    public void close() {
        if (cache != null)
            try {
                cacheCallbackMap.clear();
                cacheCallbackMap = null;
                cache.close();
                instance = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public void delete() {
        if (cache != null)
            try {
                cache.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Maps any request key to a cache name: the 32 hex digits of its MD5, or the decimal hashCode
     * if MD5 is unavailable. getBytes uses the platform default charset.
     */
    public String key(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * Each byte becomes two lowercase hex digits; masking with 0xFF drops the sign, so -1 gives
     * ff, and 10 gives a, padded to 0a.
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * @param url
     * @param jsonStr
     * @param method  0:put数据
     *                1:更新数据
     */
    public void getJsonFromNet(String url, String jsonStr, final int method, final String keyJson) {
        // AsycHttpJsonRequest posts both listener methods to the main thread, so the cache writes
        // and callbacks below run there.
        AsycHttpJsonRequest.asyncHttpJsonRequest(url, jsonStr, new AsycHttpJsonRequest.AsyncHttpJsonRequestListener() {
            @Override
            public void onRequestDidFailedStatus(Exception e) {
                // A reply that comes after close() is dropped.
                if (cacheCallbackMap == null) return;
                // Reached for a non-200 status or a failed request; with no registered callback
                // nothing happens.
                CacheCallback callback = cacheCallbackMap.get(keyJson);
                if (callback != null) {
                    callback.dataError();
                    Log.e(TAG,"error:"+keyJson);
                }
            }

            @Override
            public void onRequestDidFinishLoad(String respString) {
                if (cacheCallbackMap == null) return;
                CacheCallback callback = cacheCallbackMap.get(keyJson);
                // An empty body is reported as an error and is not cached.
                if (TextUtils.isEmpty(respString)) {
                    if (callback != null)
                        callback.dataError();
                    return;
                }
                // method 0 writes a new entry and 1 rewrites an existing one; any other value
                // skips the cache but still passes the reply on.
                if (method == 0) put(keyJson, respString);
                else if (method == 1) update(keyJson, respString);
                if (callback != null) {
                    callback.jsonDown(respString);
                    Log.e(TAG,"finish:"+keyJson);
                }
            }
        });
    }

    /**
     * The first callback for a key stays; later ones and empty keys are ignored. Because the
     * lookup happens when the reply arrives, the callback may be set before or after
     * getJsonFromNet, as long as it is set before the reply.
     */
    public void setCacheCallback(String key, CacheCallback callback) {
        if (TextUtils.isEmpty(key) || cacheCallbackMap.get(key) != null) return;

        cacheCallbackMap.put(key, callback);
        Log.e(TAG,"callback:"+key);
    }
}
