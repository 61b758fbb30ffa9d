package org.nordavia.lib.sysutillib;

import android.content.Context;

import org.nordavia.lib.otherapp.DMOtherApp;
import org.nordavia.lib.reqdata.DMRecRequestItem;

/**
 * Facts about this app and the other apps on the device.
 */
public class DMSysInfoUtil {

    /** The versionName of this app, or "" when it cannot be read. */
    public static String getVersion(Context context) {
        return DMRecRequestItem.getAppVersionName(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return DMOtherApp.isInstalled(context, packageName);
    }
}
