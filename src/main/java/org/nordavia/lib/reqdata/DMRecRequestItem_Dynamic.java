/*
 * Holds the parameters for the dynamic recommendation request built by DMRecData_Dynamic2. These
 * are a name (the rec ids passed there), a status that caller sets to 1 or 2, and a context used
 * for the package name and version. Its getters read locale, build and package data on each call,
 * and several turn what they read into small integer codes.
 */
package org.nordavia.lib.reqdata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class DMRecRequestItem_Dynamic {
	private Context mContext;
	private String name;
	/**
	 * Set by DMRecData_Dynamic2 to 2, or to 1 for immediate loads; zero unless set.
	 */
	private int statue;

	public int getStatue() {
		return statue;
	}

	public void setStatue(int statue) {
		this.statue = statue;
	}

	public DMRecRequestItem_Dynamic(Context context, String name) {
		mContext = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * Returns 1 for Chinese in CN, 2 for Chinese in TW, and 0 for everything else, including
	 * Chinese in any other country.
	 */
	public int getLanguage() {
		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry().toLowerCase();

		if ("zh".equals(lang)) {
			if ("cn".equals(country)) {
				return 1;
			} else if ("tw".equals(country)) {
				return 2;
			}
		}
		return 0;
	}

	public int getSysVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public String getAppVersion() {
		return getAppVersionName(mContext);
	}

	/**
	 * Empty string when the version name is null or empty or the lookup throws.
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

	/**
	 * Groups the lowercased locale country: "cn" gives 1, the listed region codes give 2 (for
	 * example "JP" becomes "jp" and returns 2), and all others give 0.
	 */
	public int getCountryOSS() {
		String country = getCountry().toLowerCase();
		if (country.equals("cn")) {
			return 1;
		} else if (country.equals("hk") || country.equals("mo")
				|| country.equals("tw") || country.equals("th")
				|| country.equals("my") || country.equals("sg")
				|| country.equals("id") || country.equals("ph")
				|| country.equals("jp") || country.equals("kp")
				|| country.equals("in")) {
			return 2;
		} else {
			return 0;
		}
	}

	public String getLanguageName() {
		return Locale.getDefault().getLanguage();
	}

	public String getPhoneModel() {
		String model = android.os.Build.MODEL;
		// Spaces are removed, so a model "A B 1" is sent as "AB1".
		model = model.replaceAll(" ", "");
		return model;
	}

	/**
	 * Returns Build.SERIAL, or an empty string if reading it throws.
	 */
	public String getSDKVersion() {
		String sdkVersion = "";
		try {
			sdkVersion = android.os.Build.SERIAL;
		} catch (Throwable e) {

		}
		return sdkVersion;
	}

	public String getPackageName() {
		return mContext.getPackageName();
	}

	/**
	 * Platform is the integer 0 here, unlike the string returned by DMRecRequestItem.
	 */
	public int getPlatform() {
		return 0;
	}

}
