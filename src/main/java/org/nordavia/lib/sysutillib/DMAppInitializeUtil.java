package org.nordavia.lib.sysutillib;

import android.content.Context;

/**
 * Remembers when the app was first set up on this device (store "app_initialize", key
 * "user_initialize": the time in ms, written once).
 */
public class DMAppInitializeUtil {

    public static void setUserInitialize(Context context) {
        if (DMPreferencesUtil.get(context, "app_initialize", "user_initialize") == null) {
            DMPreferencesUtil.save(context, "app_initialize", "user_initialize", String.valueOf(System.currentTimeMillis()));
        }
    }
}
