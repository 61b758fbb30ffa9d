package org.nordavia.lib.recommend.local;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.packages.DMAppPackages;

public class DMRecAppPacks {


	public static List<String> getXSplashPackages() {
		return null;
	}

	/**
	 * Returns the recommended packages; the list is currently always empty.
	 * @param packageName the package to get recommended packages for
	 */
	public static List<String> getPackages(String packageName) {
		// Returns a new mutable list on each call, so removePacks can change it without touching
		// other callers.
		List<String> packs = new ArrayList<String>();
		DMAppPackages prop = new DMAppPackages();
		
		return packs;
	}
}
