/* Stand-in for the Firebase SDK, an analytics and remote-config service that is not rebuilt here. */
/* Remote config answers from the defaults XML handed to setDefaultsAsync; a fetch brings no new values. */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        synchronized (values) {
            String value = values.get(key);
            return value == null ? "" : value;
        }
    }

    /**
     * The settings are ignored here, whereas the real SDK applies them, such as the minimum fetch
     * interval.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Task.completed();
    }

    /** Reads the defaults map: entries of key and value elements. */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        // The defaults are read and stored on the calling thread before this returns, whereas the
        // real SDK sets them in the background.
        Context context = FirebaseApp.getContext();
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    read.put(key, parser.getText());
                    key = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read remote config defaults", e);
        }
        synchronized (values) {
            values.putAll(read);
        }
        return Task.completed();
    }

    public Task<Boolean> fetchAndActivate() {
        return Task.completed();
    }
}
