/*
 * Helpers that build and order recommendation maps. orderByList moves entries whose app is not
 * installed ahead of installed ones, and the install helpers turn a package name into a 0/1 type
 * or an open/install label. The constructor fills packs from DMRecAppPacks for the host's own
 * package name, and removePacks strikes names from it.
 */
package org.nordavia.lib.recommend.local;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nordavia.lib.otherapp.DMOtherApp;
import org.nordavia.lib.share.DMShareOtherApp;
import org.nordavia.lib.sysoperation.R;

public class DMCardRecommendManager {

	private List<String> packs;

	public void removePacks(List<String> packss) {
		// Each name removes only its first occurrence from packs.
		for (String pack : packss) {
			if (packs.contains(pack)) {
				packs.remove(pack);
			}
		}
	}

	private Context mContext;

	public DMCardRecommendManager(Context context) {
		this.mContext = context;
		list = new ArrayList<Map<String, String>>();
		packs = DMRecAppPacks.getPackages(mContext.getPackageName());

	}

	private List<Map<String, String>> list;

	// puts apps that are not installed first, installed ones after
	private List<Map<String, String>> orderByList(List<Map<String, String>> list) {
		// Returns null, not an empty list, for null or empty input.
		if (list != null && list.size() > 0) {
			List<Map<String, String>> installed = new ArrayList<Map<String, String>>();
			List<Map<String, String>> uninstalled = new ArrayList<Map<String, String>>();
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				String packageName = String.valueOf(map.get("packageName"));
				boolean has = HasInstallTheApp(packageName);
				if (has) {
					installed.add(map);
				} else {
					uninstalled.add(map);
				}
			}
			// The input list is emptied and refilled in place, so callers holding it see the new
			// order. For [A installed, B, C] the result is [B, C, A], keeping the relative order
			// within each group.
			list.clear();
			for (int i = 0; i < uninstalled.size(); i++) {
				Map<String, String> map = uninstalled.get(i);
				list.add(map);
			}
			uninstalled.clear();

			for (int i = 0; i < installed.size(); i++) {
				Map<String, String> map = installed.get(i);
				list.add(map);
			}
			installed.clear();
			return list;
		}
		return null;

	}

	private String getDescText(int type) {
		String desc = "";
		// Types 1 to 5 pick a description string; any other type gives "".
		switch (type) {
		case 1:
			desc = mContext.getResources().getString(R.string.recommend_instasquare);
			break;
		case 2:
			desc = mContext.getResources().getString(R.string.recommend_lidow);
			break;
		case 3:
			desc = mContext.getResources().getString(R.string.recommend_blendpic);
			break;
		case 4:
			desc = mContext.getResources().getString(R.string.recommend_photomirror);
			break;
		case 5:
			desc = mContext.getResources().getString(R.string.recommend_instabox);
			break;
		default:
			desc = "";
			break;
		}
		return desc;
	}

	private int getInstallType(String packageName) {
		boolean hasInstallTheApp = HasInstallTheApp(packageName);
		if (hasInstallTheApp) {
			// 0 means installed, 1 means not installed.
			return 0;
		} else {
			return 1;
		}
	}

	private boolean HasInstallTheApp(String packageName) {
		// A null name counts as not installed instead of reaching DMShareOtherApp.
		if (packageName == null) {
			return false;
		}
		return DMShareOtherApp.isAppInstall(mContext, packageName);
	}

	private String getInstallText(String packageName) {
		// This check goes through DMOtherApp.isInstalled, not HasInstallTheApp, so a null name is
		// passed on.
		boolean hasInstallTheApp = DMOtherApp.isInstalled(mContext, packageName);
		if (hasInstallTheApp) {
			return mContext.getResources().getString(R.string.recommend_open);
		} else {
			return mContext.getResources().getString(R.string.recommend_install);
		}
	}

	public List<Map<String, String>> getData()
	{

		return null;
	}


}
