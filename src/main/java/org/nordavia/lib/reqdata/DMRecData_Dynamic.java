/*
 * Requests recommended apps over Wi-Fi at most every two hours and launches
 * DMRecommendAppActivity_Dynamic for the first listed app that is not installed, passing the whole
 * JSON response and that item's index as strings. The request time and the last shown idFlag are
 * kept in the rec_apps_new preferences group. recordHaveRequestRec and recordHavePopRec write
 * them, and isFitTimeConditon and isRecommended read them.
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
import org.nordavia.lib.recapp.DMRecommendAppActivity_Dynamic;
import org.nordavia.lib.recapp.DMRecommendAppItem_Dynamic;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class DMRecData_Dynamic {

	private static int interval;
	
	public static void loadRecData(String key, final Activity hostActivity){
		// 2 * 60 * 60 * 1000 = 7,200,000 ms, two hours.
		interval = 2*60*60*1000;
		boolean isWifi = isWifi(hostActivity);
		if(!isWifi){
			return;
		}
		
		boolean isFit = isFitTimeConditon(hostActivity);
		if(!isFit){
			return;
		}
		
		// Stamped before sending, so the next attempt waits the full interval whether or not this
		// response is usable.
		recordHaveRequestRec(hostActivity);
		
		DMRecRequestItem_Dynamic requestItem = new DMRecRequestItem_Dynamic(hostActivity, key);
		requestItem.setStatue(2);
		
		DMAsyncHttpRecRequest_Dynamic asyncRequest = new DMAsyncHttpRecRequest_Dynamic(requestItem);
		asyncRequest.setAsyncHttpRecDynamicTaskListener(new DMAsyncHttpRecRequest_Dynamic.AsyncHttpRecDynamicTaskListener(){

			@Override
			public void onRequestDidFinishLoad(String json) {
				
				if(json!=null){
					try{
						JSONObject infor = new JSONObject(json);
						List<DMRecommendAppItem_Dynamic> recApps = DMRecommendAppItem_Dynamic.fromJson(infor);
						
						if(recApps==null){
							return;
						}
						
						if(recApps.size()<=0){
							return;
						}
						
						// pops the first recommended app that is not installed yet
						for(int i=0; i<recApps.size(); i++){
							DMRecommendAppItem_Dynamic item = recApps.get(i);
							if(item!=null){
								
								// Installed apps are skipped and the scan moves on to the next
								// item.
								boolean isAPPed = isAvailable(item.getBeRecAppPackageName(),hostActivity);
								if(isAPPed){
									continue;
								}
								
								// If the first uninstalled app is the one popped last time, the
								// method stops rather than trying later items, so the same idFlag
								// is not shown twice in a row.
								boolean isDisplayed = isRecommended(item.getIdFlag(), hostActivity);
								if(isDisplayed){
									return;
								}
								
								Intent intent = new Intent(hostActivity, DMRecommendAppActivity_Dynamic.class);
								// The receiving activity gets the full response and picks its item
								// by index, e.g. popIndex "2" when the first two apps are
								// installed.
								intent.putExtra("popItemJson", json);
								intent.putExtra("popIndex", String.valueOf(i));
								hostActivity.startActivity(intent);
								
								// Recorded after startActivity so that isRecommended blocks this
								// idFlag on the next response.
								recordHavePopRec(item.getIdFlag(), hostActivity);
								return;
							}
						}
						
					}catch(Exception e){
					}
				}
				
			}});
		
		asyncRequest.execute();
		
	}
	
	public static boolean isWifi(Activity activity){
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
			return true;
		}else{
            return false;
		}
	}
	
	public static boolean isFitTimeConditon(Activity activity){
		
		String timeFromRecInfo = DMPreferencesUtil.get(activity, "rec_apps_new", "last_time_dy_new");
		// On first use only the time is stamped and false returned, so no request is sent until a
		// later call at least two hours on.
		if(timeFromRecInfo==null){
			recordHaveRequestRec(activity);
			return false;
		}
		
		long timeRecNow = Long.parseLong(timeFromRecInfo);
		Date now = new Date();
		long timeNow = now.getTime();
		if(timeNow-timeRecNow>=interval){
			return true;
		}
		
		return false;
	}
	
	public static void recordHaveRequestRec(Activity activity){
		Date now = new Date();
		long timeNow = now.getTime();
		DMPreferencesUtil.save(activity, "rec_apps_new", "last_time_dy_new", String.valueOf(timeNow));
	}
	
	/**
	 * Exact package-name match against all installed packages, which are listed afresh on each
	 * call; null gives false.
	 */
	public static boolean isAvailable(String prefixStr,Context context) {
		if(prefixStr==null){
			return false;
		}
        final PackageManager pckMan = context.getPackageManager();    
        List<PackageInfo> packageInfo = pckMan.getInstalledPackages(0);
        
        List<String> pckgs_name = new ArrayList<String>();
        if(packageInfo!=null){
            for(int i=0; i<packageInfo.size(); i++){
                pckgs_name.add(packageInfo.get(i).packageName);
            }
        }
        return pckgs_name.contains(prefixStr);
    }
	
	public static boolean isRecommended(String idFlag, Context context){
		String timeFromRecInfo = DMPreferencesUtil.get(context, "rec_apps_new", "last_idflag_dy_new");
		if(timeFromRecInfo==null){
			return false;
		}
		// compareTo returning 0 means the strings are identical, so this is an exact idFlag match
		// against the single last shown id.
		if(timeFromRecInfo.compareTo(idFlag)==0){
			return true;
		}
		return false;
	}
	
	public static void recordHavePopRec(String idFlag, Context context){
		DMPreferencesUtil.save(context, "rec_apps_new", "last_idflag_dy_new", idFlag);
	}
	
	/**
	 * Hex MD5 of the input with each char cut to its low byte; null or empty input yields an empty
	 * string, and 0xff masking plus zero-padding gives 32 hex digits.
	 */
	public static String MD5(String strPass) {
		String str = "";
		if (strPass == null) {
			return "";
		}
		if (strPass.length() > 0) {
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}

			char[] charArray = strPass.toCharArray();
			byte[] byteArray = new byte[charArray.length];

			for (int i = 0; i < charArray.length; i++) {
				byteArray[i] = (byte) charArray[i];
			}
			byte[] md5Bytes = md.digest(byteArray);
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				int val = ((int) md5Bytes[i]) & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			str = hexValue.toString();
		}
		return str;
	}
	
}
