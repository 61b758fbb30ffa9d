/*
 * Keeps a per-id counter in the preference store "DMRecommendAppRecord". setRecommendId adds one
 * on each call. shoudRecommend only reads the counter, returning true when isAppInstalled is false
 * for pkgName and the count is exactly 2, 5, 9 or 15.
 */
package org.nordavia.lib.recapp;

import android.content.Context;

import org.nordavia.lib.sysutillib.DMPreferencesUtil;
import org.nordavia.lib.sysutillib.DMSysInfoUtil;

public class DMRecommendAppRecord {
    /**
     * A null stored value counts as 0, so the first call saves "1". A non-numeric stored value
     * makes parseInt throw out of this method.
     */
    public static void setRecommendId(Context context, String id) {
        String itemString = DMPreferencesUtil.get(context, "DMRecommendAppRecord", id);

        int counter = 0;
        if (null != itemString) {
            counter = Integer.parseInt(itemString);
        }
        counter += 1;

        DMPreferencesUtil.save(context, "DMRecommendAppRecord", id, String.valueOf(counter));
    }

    public static boolean shoudRecommend(Context context, String id, String pkgName) {
        if (DMSysInfoUtil.isAppInstalled(context, pkgName)) {
            return false;
        }
        String itemString = DMPreferencesUtil.get(context, "DMRecommendAppRecord", id);

        int counter = 0;
        if (null != itemString) {
            counter = Integer.parseInt(itemString);
        }

        // recommend only on these specific counts
        if (2 == counter || 5 == counter || 9 == counter || 15 == counter) {
            return true;
        } else {
            return false;
        }
    }
}
