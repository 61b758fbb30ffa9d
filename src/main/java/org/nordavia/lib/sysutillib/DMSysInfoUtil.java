package org.nordavia.lib.sysutillib;

import android.content.Context;
import android.content.pm.PackageManager;

import org.nordavia.lib.otherapp.DMOtherApp;

/**
 * Facts about this app and the other apps on the device.
 */
public class DMSysInfoUtil {

    /** The versionName of this app, or "" when it cannot be read. */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return DMOtherApp.isInstalled(context, packageName);
    }
}
