/* Stand-in for the Flurry analytics SDK, an analytics service that is not rebuilt here: events are written to logcat. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    public static void logEvent(String event, Map<String, String> params) {
        Log.i("FlurryAgent", event + " " + params);
    }

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
            Log.i("FlurryAgent", "session started");
        }
    }
}
