package org.nordavia.lib.bitmap.output.share;

import android.app.Activity;
import android.net.Uri;

import org.nordavia.lib.packages.DMOtherAppPackages;

/**
 * Shares an image in Facebook, with the default tag as text.
 */
public class DMShareToFacebook {

    public static void shareImageFromUri(Activity activity, Uri uri) {
        DMShareToNoTagApp.shareToApp(activity, uri, DMOtherAppPackages.facebookPackage, DMShareTag.getDefaultTag(activity));
    }
}
