/*
 * Decides, per instance, whether to request recommendation data and whether to show a given app,
 * keeping its state in the rec_app preferences group. isNeedReqData allows a request only on Wi-Fi
 * once interval milliseconds have passed since the stamp written by recordHaveRequestRec.
 * isShouldPop allows an app only when its package is not installed and its id differs from the one
 * saved by recordHavePopRec. Apart from the first-run stamp, the checks write nothing, so requests
 * and pops are recorded through the two record methods.
 */
package org.nordavia.lib.reqdata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class DMRecApplicationData {

	private Context context;
	
	private static String store_prfes = "rec_app";
	
	/**
	 * Two hours by default (2 * 60 * 60 * 1000 = 7,200,000 ms); setInterval replaces it for this
	 * instance.
	 */
	private long interval = 2*60*60*1000;
	
	public DMRecApplicationData(Context context){
		this.context = context;
	}
	
	public void isRecordHaveRequest(){
		
	}
	
	public boolean isNeedReqData(){
		boolean isWifi = isWifi(context);
		if(!isWifi){
			return false;
		}
		
		return isFitTimeConditon(context);
	}
	
	/**
	 * The installed check runs first, so an installed app is rejected whatever id was last shown.
	 */
	public boolean isShouldPop(String appid, String prefixStr){
		
		boolean isApped = isAvailable(prefixStr);
		if(isApped){
			return false;
		}
		
		boolean isDisplayed = isRecommended(appid);
		if(isDisplayed){
			return false;
		}
		
		return true;
	}
	
	public void recordHaveRequestRec(){
		Date now = new Date();
		long timeNow = now.getTime();
		String timeStr = String.valueOf(timeNow);
		DMPreferencesUtil.save(context, store_prfes, "last_time", timeStr);
	}
	
	public void recordHavePopRec(String appid){
		DMPreferencesUtil.save(context, store_prfes, "last_appid", appid);
	}
	
	private boolean isWifi(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
			return true;
		}else{
            return false;
		}
	}
	
	private boolean isFitTimeConditon(Context context){
		
		String timeFromRecInfo = DMPreferencesUtil.get(context, store_prfes, "last_time");
		// On first use the current time is stamped and false returned, so the earliest request
		// comes one interval later.
		if(timeFromRecInfo==null){
			recordHaveRequestRec();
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
	
	private boolean isRecommended(String appid){
		// Only the single most recently shown id is kept, so an app shown two pops ago passes
		// again.
		String timeFromRecInfo = DMPreferencesUtil.get(context, store_prfes, "last_appid");
		if(timeFromRecInfo==null){
			return false;
		}
		if(timeFromRecInfo.compareTo(appid)==0){
			return true;
		}
		
		return false;
	}
	
	public boolean isAvailable(String prefixStr) {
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

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
	
}
