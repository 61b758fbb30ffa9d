package org.nordavia.lib.otherapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.solrotec.melrenex.receiver.AppStoreUtils;

/**
 * Other apps on the device: whether one is installed, opening it, or its page in the market.
 */
public class DMOtherApp {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the package's details in a market app (Google Play when it is one of them), otherwise
     * its Google Play web page.
     */
    public static void openInMarket(Context context, String packageName) {
        if (AppStoreUtils.gotoGooglePlay(context, AppStoreUtils.PROTOCOL_MARKET + AppStoreUtils.PATH_DETAILS + packageName)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + AppStoreUtils.HOST_GOOGLE_PLAY
                    + "/store/apps/" + AppStoreUtils.PATH_DETAILS + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /** Starts activityClassName of an installed package, or opens the package in the market. */
    public static void openIntentOrInMarket(Context context, String packageName, String activityClassName) {
        if (isInstalled(context, packageName)) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(packageName, activityClassName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
            }
        }
        openInMarket(context, packageName);
    }
}
