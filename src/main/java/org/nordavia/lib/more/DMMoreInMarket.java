/*
 * Builds intents for a developer's store page, either as a market: URI or as a web URL. Rate tries
 * the market: URI first, then the web page, and ignores a failure of both.
 */
package org.nordavia.lib.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.nordavia.lib.packages.DMOtherAppPackages;

public class DMMoreInMarket {

    public static Intent playStoreIntent(String marketID){

        Intent moreGotoAppIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://pub:" + marketID));
        // Restricts the market: URI to the Google Play package, whereas marketIntent lets any
        // market handler answer.
        moreGotoAppIntent.setPackage(DMOtherAppPackages.googleplayPackage);
        return moreGotoAppIntent;
    }

    public static Intent marketIntent(String marketID){
        return new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://pub:" + marketID));
    }

    public static Intent browserIntent(String marketID){
        Uri uri = Uri.parse("http://play.google.com/store/apps/developer?id=" + marketID);
        return new Intent(Intent.ACTION_VIEW, uri);
    }
    public static void Rate(Activity mContext,String marketID){
        try {
            mContext.startActivity(marketIntent(marketID));
            return;
        } catch (Exception e) {
            // Reached when starting the market: URI throws, for example when no store app can
            // handle it.
            try {
                mContext.startActivity(browserIntent(marketID));
                return;
            } catch (Exception anfe) {
            }
        }
    }
}
