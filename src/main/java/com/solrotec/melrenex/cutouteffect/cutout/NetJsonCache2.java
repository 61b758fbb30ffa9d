package com.solrotec.melrenex.cutouteffect.cutout;

import android.content.Context;
import android.text.TextUtils;

import com.solrotec.melrenex.cutouteffect.http.AsycHttpJsonRequest;
import com.solrotec.melrenex.cutouteffect.http.JsonCache;

import org.json.JSONObject;

/**
 * A catalogue request whose reply is kept in JsonCache under its URL, together with the URL's max
 * age, so every cache class of the app reads and resets the same entries. A JSON body is POSTed;
 * without one the URL is fetched with GET. The callback is told on the main thread: jsonDown with
 * the body after a 200 with a body (stored first, method 0 = put, 1 = update), else dataError.
 */
public class NetJsonCache2 {

    public interface CacheCallback {
        void jsonDown(String json);

        void dataError();
    }

    private final JsonCache cache;
    private CacheCallback callback;

    public NetJsonCache2(Context context) {
        cache = JsonCache.getInstance(context);
    }

    public void setCacheCallback(CacheCallback callback) {
        this.callback = callback;
    }

    public void setNetApiMaxAge(Context context, String key, long maxAge) {
        cache.setNetApiMaxAge(context, key, maxAge);
    }

    public boolean isExpires(Context context, String key) {
        return cache.isExpires(context, key);
    }

    public boolean isMaxSet(Context context, String key) {
        return cache.isMaxSet(context, key);
    }

    public String get(String key) {
        return cache.get(key);
    }

    public void getJsonFromNet(String url, JSONObject body, int method) {
        getJsonFromNet(url, body.toString(), method);
    }

    public void getJsonFromNet(String url, int method) {
        getJsonFromNet(url, (String) null, method);
    }

    private void getJsonFromNet(final String url, String body, final int method) {
        AsycHttpJsonRequest.asyncHttpJsonRequest(url, body, new AsycHttpJsonRequest.AsyncHttpJsonRequestListener() {
            @Override
            public void onRequestDidFailedStatus(Exception e) {
                if (callback != null) {
                    callback.dataError();
                }
            }

            @Override
            public void onRequestDidFinishLoad(String json) {
                if (TextUtils.isEmpty(json)) {
                    onRequestDidFailedStatus(null);
                    return;
                }
                if (method == 0) cache.put(url, json);
                else if (method == 1) cache.update(url, json);
                if (callback != null) {
                    callback.jsonDown(json);
                }
            }
        });
    }
}
