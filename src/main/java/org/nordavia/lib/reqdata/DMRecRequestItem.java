/*
 * Carries an app id and reports device and app attributes for a recommendation request: locale
 * country and language, OS API level, the host app's version name and a fixed platform string.
 * Each getter reads current system state on every call; only the app id and the context are
 * stored.
 */
package org.nordavia.lib.reqdata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class DMRecRequestItem {

	private Context mContext;

	private String appId;

	public DMRecRequestItem(Context context, String appId) {
		mContext = context;
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * Chinese is split by country: zh with CN gives "zh_cn" and with TW gives "zh_tw", while any
	 * other country, such as HK, leaves plain "zh". Other languages return their bare code.
	 */
	public String getLanguage() {
		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry().toLowerCase();

		if ("zh".equals(lang)) {
			if ("cn".equals(country)) {
				lang = "zh_cn";
			} else if ("tw".equals(country)) {
				lang = "zh_tw";
			}
		}
		return lang;
	}

	public int getSysVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public String getAppVersion() {
		return getAppVersionName(mContext);
	}

	/**
	 * Yields an empty string when the version name is null or empty or the package lookup throws.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	public String getPlatform() {
		return "android";
	}

}
