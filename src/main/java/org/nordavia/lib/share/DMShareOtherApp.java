package org.nordavia.lib.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.nordavia.lib.otherapp.DMOtherApp;
import org.nordavia.lib.packages.DMOtherAppPackages;

/**
 * Sharing through other apps.
 */
public class DMShareOtherApp {

    /**
     * Lets the user pick an app to send title and text to, with the image when one is given.
     */
    public static void toOtherApp(Activity activity, Uri image, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static boolean isInstagramInstall(Context context) {
        return DMOtherApp.isInstalled(context, DMOtherAppPackages.instagramPackage);
    }

    public static boolean isAppInstall(Context context, String packageName) {
        return DMOtherApp.isInstalled(context, packageName);
    }
}
