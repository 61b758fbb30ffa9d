package org.nordavia.lib.bitmap.output.share;

import android.app.Activity;
import android.net.Uri;

import org.nordavia.lib.packages.DMOtherAppPackages;

/**
 * Shares an image in Instagram.
 */
public class DMShareToInstagram {

    /** With withTag the default tag goes along as the text. */
    public static void shareImageFromUri(Activity activity, Uri uri, boolean withTag) {
        DMShareToNoTagApp.shareToApp(activity, uri, DMOtherAppPackages.instagramPackage,
                withTag ? DMShareTag.getDefaultTag(activity) : null);
    }
}
