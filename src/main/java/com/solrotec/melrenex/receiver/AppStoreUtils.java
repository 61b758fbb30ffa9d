package com.solrotec.melrenex.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class AppStoreUtils
{
	private static final String TAG = "AppStoreUtils";
	/**
	 * market uri.
	 */
	public static final String MARKET_URI = "market://details?id=com.package.name";
	/**
	 * android market host.
	 */
	public static final String HOST_ANDROID_MARKET="market.android.com";
	/**
	 * google play host.
	 */
	public static final String HOST_GOOGLE_PLAY = "play.google.com";

	public static final String PATH_DETAILS = "details?id=";
	/**
	 * details?
	 */
	public static final String PATH_DETAILS_2 = "details?";
	/**
	 * market://
	 */
	public static final String PROTOCOL_MARKET = "market://";
	/**
	 * market
	 */
	public static final String SCHEME_MARKET = "market";
	/**
	 * com.android.vending
	 */
	public static final String PACKAGE_NAME_GOOGLE_PLAY = "com.android.vending";

	/**
	 * 获得Intent
     */
	public static Intent getIntent()
	{
		// The fixed package in MARKET_URI only serves to find handlers; gotoGooglePlay swaps in
		// the real URL with setData.
		Intent mAppsToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI));
		return mAppsToMarket;
	}

	/**
	 * 获得所有应用市场
     */
	public static List<ResolveInfo> getAppStores(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			// Flags 0 returns every matching activity; on any exception the caller gets null
			// instead of a list.
			List<ResolveInfo> activities = pm.queryIntentActivities(getIntent(), 0);
			return activities;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 判断指定的URL是不是"market://"格式的URL
	 * @param url 需要检查的URL
	 * @return true表示是"market://"格式的URL，否则不是"market://"格式的URL
	 */
	public static boolean isMarketUrl(String url) {
		try {
			if(!TextUtils.isEmpty(url)){
				Uri uri = Uri.parse(url);
				return SCHEME_MARKET.equals(uri.getScheme());
			}
		} catch (Throwable e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		return false;
	}
	/**
	 * 判断指定的URL是不是“https://play.google.com/store/apps/details”格式的URL
	 * 或者“http://market.android.com/details”格式的URL
	 * @param url 需要检查的URL
	 * @return true表示是“https://play.google.com/store/apps/details”格式的URL
	 * 或者“http://market.android.com/details”格式的URL
	 */
	public static boolean isGooglePlayUrl(String url) {
		try {
			if(TextUtils.isEmpty(url)) return false;
			boolean result = false;
			Uri uri = Uri.parse(url);
			if(null!=uri && null!= uri.getHost()){
				if(uri.getHost().equals(HOST_GOOGLE_PLAY) || uri.getHost().equals(HOST_ANDROID_MARKET)){
					result = true;
				}
			}
			return result;
		} catch (Throwable e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		return false;
	}
	/**
	 * 将“https://play.google.com/store/apps/details”格式的URL转换为"market://"格式的URL
	 * @return 如果转换成功返回转换后的URL，否则返回null
	 */
	private static String convertToMarketUrl(String url) {
		if(isMarketUrl(url)) return url;
		try {
			// 暂时只处理Google play的URL
			if(isGooglePlayUrl(url)){
				int start = url.indexOf(PATH_DETAILS_2);
				return PROTOCOL_MARKET + url.substring(start);
			}
		} catch (Throwable e) {
		}
		return null;
	}

    /**
     * 是否要转到Google Play市场。<br>
     * 检查条件：
     * <li>检查本机上是否存在Google play应用，
     * <li>检查指定的URL地址是"http://play.google.com/store/apps/details"格式的URL,
     * 或者"market://"格式的URL。
     *
     * @param url 需要检查的URL地址
     * @return true表示需要到Google play应用查看产品的详细信息，否则不需要转到Google play查看。
     */
	public static boolean gotoGooglePlay(Context context, String url) {
		try {
			List<ResolveInfo> apps = getAppStores(context);
			// With no market handler installed, the method returns false and starts nothing.
			if (null!=apps && apps.size()>0){
				String marketUrl = convertToMarketUrl(url);
				if(TextUtils.isEmpty(marketUrl))
					return false;
				Intent mAppsToMarket = getIntent();
				mAppsToMarket.setData(Uri.parse(marketUrl));
				// The flag is required when the context is not an Activity.
				mAppsToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				for (ResolveInfo ri: apps) {
					// The intent is pinned to the Play Store only if it is among the handlers;
					// otherwise the system chooses a handler.
					if (ri.activityInfo.packageName.equals(PACKAGE_NAME_GOOGLE_PLAY)) {
						mAppsToMarket.setPackage(PACKAGE_NAME_GOOGLE_PLAY);
						break;
					}
				}
				context.startActivity(mAppsToMarket);
				return true;
			}
		} catch (Throwable e) { }
		return false;
	}

}
