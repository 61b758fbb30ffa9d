package org.nordavia.lib.packages;

import com.solrotec.melrenex.receiver.AppStoreUtils;

/**
 * Package names of other apps this library talks to.
 */
public class DMOtherAppPackages {
    public static String instagramPackage = "com.instagram.android";
    public static String facebookPackage = "com.facebook.katana";
    public static String googleplayPackage = AppStoreUtils.PACKAGE_NAME_GOOGLE_PLAY;
}
