/*
 * Reports whether every package in a given array, in a list, or in the calling app's
 * recommended-apps list is installed, asking DMOtherApp.isInstalled once per package.
 */
package org.nordavia.lib.checkinstall;

import android.app.Activity;

import java.util.List;

import org.nordavia.lib.otherapp.DMOtherApp;
import org.nordavia.lib.recommend.local.DMRecAppPacks;

public class DMCheckInstallApp {

	public static boolean appsInstalled(Activity activity, String[] packageNames) {
		Boolean result = true;
		for (int i = 0; i < packageNames.length; i++) {
			String str = packageNames[i];
			// The non-short-circuit & keeps checking the remaining packages after a miss, and an
			// empty input leaves the result true.
			result = result & DMOtherApp.isInstalled(activity, str);
		}
		return result;
	}


	public static boolean appsInstalled(Activity activity, List<String> packageNames) {
		Boolean result = true;
		for (int i = 0; i < packageNames.size(); i++) {
			String str = packageNames.get(i);
			result = result & DMOtherApp.isInstalled(activity, str);
		}
		return result;
	}

	public static boolean recAppsInstalled(Activity activity) {
		Boolean result = true;
		// The recommended list is looked up by the calling app's own package name.
		List<String> packages = DMRecAppPacks.getPackages(activity.getPackageName());
		for (int i = 0; i < packages.size(); i++) {
			String str = packages.get(i);
			result = result & DMOtherApp.isInstalled(activity, str);
		}
		return result;
	}
}
