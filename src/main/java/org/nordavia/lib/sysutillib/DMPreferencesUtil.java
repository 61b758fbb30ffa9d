package org.nordavia.lib.sysutillib;

import android.content.Context;

/**
 * String values kept in the SharedPreferences file named prefsName.
 */
public class DMPreferencesUtil {

    /** Returns null when the key was never saved. */
    public static String get(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void save(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
