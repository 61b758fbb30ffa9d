/*
 * Keeps a per-item counter in the private shared-preferences file "chose_sp": recordInPageCount
 * reads the stored value through getInPageCount and writes it back plus one, so the first call for
 * an item stores 1 and the second stores 2.
 */
package com.solrotec.melrenex.cutouteffect.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AdChoseHelper {
    private static AdChoseHelper adChoseHelper;
    private static final String CHOSEHELPER_SP = "chose_sp";

    private AdChoseHelper() {

    }

    /**
     * Lazily creates the one shared instance with double-checked locking; the helper itself holds
     * no state, since all counts live in preferences.
     */
    public static AdChoseHelper getInstance() {
        if (adChoseHelper == null) {
            synchronized (AdChoseHelper.class) {
                if (adChoseHelper == null) {
                    adChoseHelper = new AdChoseHelper();
                }
            }
        }

        return adChoseHelper;
    }

    /**
     * A null or empty item is ignored, and commit writes the new value synchronously before
     * returning.
     */
    public void recordInPageCount(Context context, String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(CHOSEHELPER_SP,
                Context.MODE_PRIVATE).edit();
        int count = getInPageCount(context, item);
        editor.putInt(item, ++count);
        editor.commit();
    }

    public int getInPageCount(Context context, String item) {
        // An empty item, or one never recorded, reads as 0.
        if (!TextUtils.isEmpty(item)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CHOSEHELPER_SP,
                    Context.MODE_PRIVATE);
            return sharedPreferences.getInt(item, 0);
        }
        return 0;
    }
}
