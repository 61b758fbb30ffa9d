/*
 * Keeps a cached list of recommended apps with their icons: on Wi-Fi and at most every three
 * hours, loadRecData stamps the time under preferences group rec_apps_button, requests the list,
 * stores the raw JSON in recButInfo.tdata inside mFolder and downloads each item's icon to a
 * .pdata file. Folder files the new list no longer references are then deleted, and
 * getButtonItemList rebuilds the items from the cache. isAvailable guards its scan of installed
 * packages with a static busy flag.
 */
package org.nordavia.lib.reqdata;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.nordavia.lib.io.DMFileManager;
import org.nordavia.lib.net.onlineImag.DMAsyncDownloadFileLoad;
import org.nordavia.lib.recapp.DMRecommendAppButtonItem_Dynamic;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class DMRecButtonData_Dynamic {
	 
	/**
	 * Request gap in milliseconds, set to three hours (10,800,000 ms) on each loadRecData call and
	 * 0 before the first one.
	 */
	private static int interval;
	static String mFolder = "";
	
	/**
	 * Shared by every icon download task; only its failure callback acts.
	 */
	static DMAsyncDownloadFileLoad.AsyncDownloadFileListener asyncListener = new DMAsyncDownloadFileLoad.AsyncDownloadFileListener(){
		
		@Override
		public void onProgressUpdate(Integer... values) {
			
		}
		
		@Override
		public void onPostExecute(Object result) {
			
		}
		
		@Override
		public void onImageDownLoadFaile() {
			// drop the cached info so the next request downloads everything again
			File file = new File(mFolder+"/recButInfo.tdata");
			if(file.exists()){
				file.delete();
			}
		}
	};
	
	public static void loadRecData(String key, final Activity hostActivity) {
		interval = 3*60*60*1000;
		
		if(!isWifi(hostActivity)){
			return;
		}
		
		if(!isFitTimeConditon(hostActivity)){
			return;
		}
		
		// Stamping happens before the request, so even a failed request delays the next try by the
		// interval.
		recordHaveRequestRec(hostActivity);
		
		DMRecRequestItem_Dynamic requestItem = new DMRecRequestItem_Dynamic(hostActivity, key);
		requestItem.setStatue(2);
		
		DMAsyncHttpRecButtonRequest_Dynamic asyncRequest = new DMAsyncHttpRecButtonRequest_Dynamic(requestItem);
		asyncRequest.setAsyncHttpRecDynamicTaskListener(new DMAsyncHttpRecButtonRequest_Dynamic.AsyncHttpRecButtonDynamicTaskListener(){

			@Override
			public void onRequestDidFinishLoad(String json) {
				
				try{
					
					DMFileManager fileadmin = new DMFileManager(hostActivity.getBaseContext());
					// When the new response equals the saved text, the icons are taken as present
					// and nothing else is done.
					String savedInfor = fileadmin.read(mFolder+"/recButInfo.tdata");
					if(savedInfor!=null){
						if(savedInfor.equals(json)){
							return;
						}
					}
					
					
					if(json!=null){
						
						// Parsing precedes saving, so invalid JSON is never written to the cache.
						JSONObject infor = new JSONObject(json);
						fileadmin.save(mFolder+"/recButInfo.tdata", json);
						
						List<DMRecommendAppButtonItem_Dynamic> recApps = DMRecommendAppButtonItem_Dynamic.fromJson(infor);
						
						if(recApps!=null){
							if(recApps.size()>0){
								
								ArrayList<String> currentFiles = new ArrayList<String>();
								// The info file's name is included, but only .pdata files are ever
								// candidates for deletion.
								currentFiles.add("recButInfo.tdata");
								
								for(int i=0; i<recApps.size(); i++){
									DMRecommendAppButtonItem_Dynamic item = recApps.get(i);
									if(item!=null){
										String iconPath = item.getIconPath();
										if(iconPath!=null){
											// The icon's cache name is DMFileManager.getFileName
											// of its URL plus ".pdata"; only the icon is fetched
											// for each item.
											String iconPathMD5 = DMFileManager.getFileName(iconPath);
											if(iconPathMD5!=null){
												String saveFilePath = mFolder+"/"+iconPathMD5+".pdata";
												currentFiles.add(iconPathMD5+".pdata");
												// Existing files are kept as they are and not
												// downloaded again.
												if(!new File(saveFilePath).exists()){
													DMAsyncDownloadFileLoad downloadTask = new DMAsyncDownloadFileLoad();
													downloadTask.setAsyncDownloadFileListener(asyncListener);
													downloadTask.execute(iconPath, saveFilePath);
												}
											}
										}
									}
								}
								
								// Reached only with a non-empty item list, so a response with no
								// items leaves previously downloaded icons on disk.
								clearOldFiles(currentFiles);
							}
						}
					}else{
						// A null response is stored as a single space, which makes
						// getButtonItemList return null since it does not parse as JSON.
						fileadmin.save(mFolder+"/recButInfo.tdata", " ");
					}
					
				}catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}});
		
		asyncRequest.execute();
		
	}
	
	// deletes cached .pdata files that are no longer referenced
	private static void clearOldFiles(ArrayList<String> currentFiles){
		
		ArrayList<File> files = new ArrayList<File>();
		getFiles(files, mFolder);
		for(File file : files){
			String path = file.getName();
			// Example: "x.pdata" gives extension "pdata" and is checked against currentFiles,
			// while "recButInfo.tdata" gives "tdata" and is left alone.
			String[] elements = path.split("\\.");
			if(elements.length<1){
				continue;
			}
			String end = elements[elements.length-1];
			if(!end.equals("pdata")){
				continue;
			}
			
			if(currentFiles!=null){
				if(currentFiles.size()>=1){
					if(checkStrInList(path, currentFiles)){
						continue;
					}
					file.delete();
				}
			}
		}
	}
	
	private static boolean checkStrInList(String path, ArrayList<String> list){
		
		for(String item : list){
			if(item.equals(path)){
				return true;
			}
		}
		return false;
	}


	
	public static List<DMRecommendAppButtonItem_Dynamic> getButtonItemList(Context context){
		
		DMFileManager fileadmin = new DMFileManager(context);
		try {
			String readStr = fileadmin.read(mFolder+"/recButInfo.tdata");
			if(readStr!=null){
				JSONObject infor = new JSONObject(readStr);
				return DMRecommendAppButtonItem_Dynamic.fromJson(infor);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Walks path recursively, collecting plain files and skipping any directory whose absolute
	 * path contains ".thumnail".
	 */
	private static void getFiles(ArrayList<File> files, String path){
		File folder = new File(path);
		File[] fs = folder.listFiles();
		for (int j=0;j<fs.length;j++){
			File fx = fs[j];
			if(fx.isFile()){
				files.add(fx);
			}else{
				if(!fx.getAbsolutePath().contains(".thumnail")){
					getFiles(files, fx.getAbsolutePath());
				}
			}
		}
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
		// The stamp lives under group rec_apps_button, key last_time_dy; a missing stamp is
		// written now and the request allowed at once.
		String timeFromRecInfo = DMPreferencesUtil.get(activity, "rec_apps_button", "last_time_dy");
		if(timeFromRecInfo==null){
			recordHaveRequestRec(activity);
			return true;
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
		DMPreferencesUtil.save(activity, "rec_apps_button", "last_time_dy", String.valueOf(timeNow));
	}
	
	/**
	 * Set while isAvailable scans installed packages; while it is true, other calls return false
	 * at once instead of scanning.
	 */
	static boolean isPackageChecking = false;
	public static boolean isAvailable(String prefixStr,Context context) {
		
		if(prefixStr==null){
			return false;
		}
		
		// skip the lookup while another one is still running
		if(isPackageChecking){
			return false;
		}
		
		// The flag is cleared both after a successful scan and after any exception or error, so a
		// failure does not leave it set.
		try {
			isPackageChecking = true;
			final PackageManager pckMan = context.getPackageManager();    
			
			List<PackageInfo> packageInfo = pckMan.getInstalledPackages(0);
			List<String> pckgs_name = new ArrayList<String>();
			if(packageInfo!=null){
				for(int i=0; i<packageInfo.size(); i++){
					pckgs_name.add(packageInfo.get(i).packageName);
				}
			}
			isPackageChecking = false;
			// An exact package-name match, not a prefix test.
			return pckgs_name.contains(prefixStr);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		isPackageChecking = false;
		return false;
    }
	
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
				// Each digest byte becomes two lowercase hex digits, e.g. 5 gives "05" and -16
				// masks to 240, giving "f0".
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
	
	public static void setFolder(String str){
		mFolder = str;
	}
	
}
