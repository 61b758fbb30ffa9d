package org.nordavia.lib.store;

import android.content.Context;

import org.nordavia.lib.sysutillib.DMPreferencesUtil;

/**
 * String values kept in the SharedPreferences file named store (the same files DMPreferencesUtil
 * reads and writes).
 */
public class DMStoreUtil {

    /** Returns null when the key was never saved. */
    public static String get(Context context, String store, String key) {
        return DMPreferencesUtil.get(context, store, key);
    }

    public static void save(Context context, String store, String key, String value) {
        DMPreferencesUtil.save(context, store, key, value);
    }
}
