/*
 * Opens the store listing for the given package through DMOtherApp.openInMarket.
 */
package org.nordavia.lib.rate;

import android.app.Activity;

import org.nordavia.lib.otherapp.DMOtherApp;

public class DMRateInMarket {

	public static void Rate(Activity mContext,String sPackage){
	    DMOtherApp.openInMarket(mContext,sPackage);
	}
}
