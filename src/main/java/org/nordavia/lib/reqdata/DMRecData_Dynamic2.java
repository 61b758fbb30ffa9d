/*
 * Decides whether to show a recommended-app popup, and launches it if so. loadRecData first checks
 * for Wi-Fi and for enough time since the last request stored in preferences. It then records the
 * new request time and fires an async request, scanning the JSON reply for the first recommended
 * app not installed on the device. The request timestamp and the last shown id flag live in the
 * same preferences group. isFitTimeConditon reads the static interval that loadRecData sets, so
 * that check depends on loadRecData running first.
 */
package org.nordavia.lib.reqdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.nordavia.lib.recapp.DMRecommendAppActivity_Dynamic2;
import org.nordavia.lib.recapp.DMRecommendAppItem_Dynamic;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class DMRecData_Dynamic2 {

	/**
	 * Throttle window in milliseconds, written only by the three-argument loadRecData and zero
	 * until then.
	 */
	private static int interval;

	public static void loadRecData(String recIds, Activity hostActivity) {
		loadRecData(recIds, hostActivity, false);
	}

	public static void loadRecData(String recIds, Activity hostActivity, boolean needImmediateAppear) {
		// Two hours is 2*60*60*1000 = 7,200,000 ms, and immediate mode shortens the window to
		// 30,000 ms, so a request stamped 40 seconds ago passes only in immediate mode.
		interval = 2 * 60 * 60 * 1000;
		if (needImmediateAppear) {
			interval = 30 * 1000;
		}

		if (!isWifi(hostActivity)) {
			return;
		}

		if (!isFitTimeConditon(hostActivity)) {
			return;
		}

		// The timestamp is saved before the request runs, so a failed or empty reply still starts
		// a new throttle window.
		recordHaveRequestRec(hostActivity);

		DMRecRequestItem_Dynamic itemDy = new DMRecRequestItem_Dynamic(hostActivity, recIds);
		// Status 2 is sent for normal loads and 1 for immediate ones.
		itemDy.setStatue(2);

		if (needImmediateAppear) {
			itemDy.setStatue(1);
		}

		DMAsyncHttpRecRequest_Dynamic requestDynamic = new DMAsyncHttpRecRequest_Dynamic(itemDy);
		requestDynamic.setAsyncHttpRecDynamicTaskListener(new DMAsyncHttpRecRequest_Dynamic.AsyncHttpRecDynamicTaskListener() {
			@Override
			public void onRequestDidFinishLoad(String jsonStr) {
				// Any parse or launch exception ends the callback with nothing shown.
				try {
					if (null != jsonStr) {
						List<DMRecommendAppItem_Dynamic> recApps = DMRecommendAppItem_Dynamic.fromJson(new JSONObject(jsonStr));
						if (null == recApps) {
							return;
						}

						if (recApps.size() <= 0) {
							return;
						}

						// Null entries and installed apps are skipped. The first uninstalled app
						// ends the loop either way, and its popup is shown unless its id flag
						// matches the last one shown, so at most one popup opens per reply.
						for (int i = 0; i < recApps.size(); i++) {
							DMRecommendAppItem_Dynamic item = recApps.get(i);
							if (null == item) {
								continue;
							}

							if (!isAvailable(item.getBeRecAppPackageName(), hostActivity)) {
								if (isRecommended(item.getIdFlag(), hostActivity)) {
									break;
								}

								Intent intent = new Intent(hostActivity, DMRecommendAppActivity_Dynamic2.class);
								// The popup activity receives the whole reply plus the chosen
								// index as a string, not the single item.
								intent.putExtra("popItemJson", jsonStr);
								intent.putExtra("popIndex", String.valueOf(i));
								hostActivity.startActivity(intent);

								recordHavePopRec(item.getIdFlag(), hostActivity);
								break;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		requestDynamic.execute();
	}

	public static boolean isWifi(Activity hostAt) {
		ConnectivityManager cm = (ConnectivityManager) hostAt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	public static boolean isFitTimeConditon(Activity hostActivity) {
		String lastRequestRecTimeStamp = DMPreferencesUtil.get(hostActivity, "rec_apps_new_2", "last_time_dy_new_2");
		// With no stored time this counts as the first check: it stores the current time and
		// refuses, so the first request can only happen one interval later.
		if (null == lastRequestRecTimeStamp) {
			recordHaveRequestRec(hostActivity);
			return false;
		}

		// The stored value is the millisecond count written by recordHaveRequestRec; for example,
		// stored 1,000,000 and now 1,040,000 give 40,000, which passes a 30,000 window.
		long timeStamp = Long.parseLong(lastRequestRecTimeStamp);
		Date date = new Date();
		long timeDiff = date.getTime() - timeStamp;
		return timeDiff >= interval;
	}

	public static void recordHaveRequestRec(Activity hostActivity) {
		Date date = new Date();
		String timeStamp = String.valueOf(date.getTime());
		DMPreferencesUtil.save(hostActivity, "rec_apps_new_2", "last_time_dy_new_2", timeStamp);
	}

	public static boolean isAvailable(String packageNameStr, Context context) {
		if (null == packageNameStr)
			return false;

		PackageManager pm = context.getPackageManager();
		// Builds the full list of installed package names and tests membership; a null name
		// returns false before any query.
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageNameStr);
	}

	public static boolean isRecommended(String currentIdFlag, Context context) {
		String lastIdFlag = DMPreferencesUtil.get(context, "rec_apps_new_2", "last_idflag_dy_new_2");
		// True only when a flag was stored and equals currentIdFlag.
		if (lastIdFlag != null && lastIdFlag.compareTo(currentIdFlag) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void recordHavePopRec(String currentIdFlag, Context context) {
		DMPreferencesUtil.save(context, "rec_apps_new_2", "last_idflag_dy_new_2", currentIdFlag);
	}

	/**
	 * Returns the lowercase hex MD5 of s, or an empty string for null or empty input or when no
	 * MD5 digest is available.
	 */
	public static String MD5(String s) {
		if (null == s) {
			return "";
		}

		if (s.length() <= 0) {
			return "";
		}

		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] chars = s.toCharArray();
		byte[] bytes = new byte[chars.length];
		// Each char is narrowed to its low 8 bits before hashing.
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		byte[] md = digest.digest(bytes);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md.length; i++) {
			// Masking turns a signed byte such as -1 into 255 ("ff"), and the zero pad keeps 0x0a
			// as "0a", so each of the 16 digest bytes gives exactly two characters.
			int val = ((int) md[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

}
