/*
 * Fetches a JSON list of recommended apps over Wi-Fi at most once every three hours, caches the
 * raw response in recNatInfo.tdata under the shared folder mFolder, and downloads each item's icon
 * and image into .pdata files named by DMFileManager.getFileName of their URLs. loadRecData checks
 * isWifi and isFitTimeConditon, stamps the request time in preferences, then runs the HTTP task.
 * Its callback compares the response with the cache, saves it, starts the downloads and deletes
 * .pdata files the new list no longer names. getButtonItemList later rebuilds the items from the
 * cached file, and setFolder must run before either because every path is built from mFolder.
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
import org.nordavia.lib.recapp.DMRecommendAppNativeItem_Dynamic;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class DMNativeRecData_Dynamic {
	 
	/**
	 * Minimum gap in milliseconds between requests; it stays 0 until loadRecData assigns it, so
	 * isFitTimeConditon called earlier passes for any stored time.
	 */
	private static int interval;
	static String mFolder = "";
	
	/**
	 * One listener instance is shared by every icon and image download task started below, and
	 * only its failure callback acts.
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
			File file = new File(mFolder+"/recNatInfo.tdata");
			if(file.exists()){
				file.delete();
			}
		}
	};
	
	public static void loadRecData(String key, final Activity hostActivity) {
		// 3 * 60 * 60 * 1000 = 10,800,000 ms, that is three hours.
		interval = 3*60*60*1000;
		
		if(!isWifi(hostActivity)){
			return;
		}
		
		if(!isFitTimeConditon(hostActivity)){
			return;
		}
		
		// The time is stamped before the request is sent, so a failed or empty response still
		// waits out the full interval before the next try.
		recordHaveRequestRec(hostActivity);
		
		DMRecRequestItem_Dynamic requestItem = new DMRecRequestItem_Dynamic(hostActivity, key);
		requestItem.setStatue(2);
		
		DMAsyncHttpNativeRecRequest_Dynamic asyncRequest = new DMAsyncHttpNativeRecRequest_Dynamic(requestItem);
		asyncRequest.setAsyncHttpRecDynamicTaskListener(new DMAsyncHttpNativeRecRequest_Dynamic.AsyncHttpNativeRecDynamicTaskListener(){

			@Override
			public void onRequestDidFinishLoad(String json) {
				
				try{
					
					DMFileManager fileadmin = new DMFileManager(hostActivity.getBaseContext());
					// A response equal to the saved text means the cache and its files are already
					// current, so the callback returns before saving, downloading or pruning.
					String savedInfor = fileadmin.read(mFolder+"/recNatInfo.tdata");
					if(savedInfor!=null){
						if(savedInfor.equals(json)){
							return;
						}
					}
					
					
					if(json!=null){
						// Parsing comes before saving, so malformed JSON throws to the catch below
						// and the old cache file stays in place.
						JSONObject infor = new JSONObject(json);
						fileadmin.save(mFolder+"/recNatInfo.tdata", json);
						
						List<DMRecommendAppNativeItem_Dynamic> recApps = DMRecommendAppNativeItem_Dynamic.fromJson(infor);
						
						if(recApps!=null){
							if(recApps.size()>0){
								
								// Collects the name of every file the new response still needs;
								// the info file is listed too, though pruning only ever removes
								// .pdata files.
								ArrayList<String> currentFiles = new ArrayList<String>();
								currentFiles.add("recNatInfo.tdata");
								
								for(int i=0; i<recApps.size(); i++){
									DMRecommendAppNativeItem_Dynamic item = recApps.get(i);
									if(item!=null){
										String iconPath = item.getIconPath();
										if(iconPath!=null){
											String iconPathMD5 = DMFileManager.getFileName(iconPath);
											if(iconPathMD5!=null){
												String saveFilePath = mFolder+"/"+iconPathMD5+".pdata";
												currentFiles.add(iconPathMD5+".pdata");
												// A download starts only when the target file is
												// missing, so files cached for an earlier response
												// are reused as they are.
												if(!new File(saveFilePath).exists()){
													DMAsyncDownloadFileLoad downloadTask = new DMAsyncDownloadFileLoad();
													downloadTask.setAsyncDownloadFileListener(asyncListener);
													downloadTask.execute(iconPath, saveFilePath);
												}
												
												// The image is handled inside the icon branch, so an
												// item whose icon path is null or yields no file
												// name gets no image download either.
												String imagPath = item.getImagePath();
												if(imagPath!=null){
													String imagPathMD5 = DMFileManager.getFileName(imagPath);
													if(imagPathMD5!=null){
														String saveImagePath = mFolder+"/"+imagPathMD5+".pdata";
														currentFiles.add(imagPathMD5+".pdata");
														if(!new File(saveImagePath).exists()){
															DMAsyncDownloadFileLoad imageTask = new DMAsyncDownloadFileLoad();
															imageTask.setAsyncDownloadFileListener(asyncListener);
															imageTask.execute(imagPath, saveImagePath);
														}
													}
												}
											}
										}
									}
								}
								
								clearOldFiles(currentFiles);
							}
						}
					}else{
						// A null response stores a single space, which no later response will
						// equal and which getButtonItemList cannot parse, so that method then
						// returns null.
						fileadmin.save(mFolder+"/recNatInfo.tdata", " ");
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
			// The text after the last dot is the extension: "a1b2.pdata" splits to ["a1b2",
			// "pdata"] and is checked, while "recNatInfo.tdata" ends in "tdata" and is skipped.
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
					// Only the bare file name is compared, so a .pdata file in a subfolder is kept
					// whenever its name matches a current one.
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

	
	public static List<DMRecommendAppNativeItem_Dynamic> getButtonItemList(Context context){
		
		DMFileManager fileadmin = new DMFileManager(context);
		try {
			String readStr = fileadmin.read(mFolder+"/recNatInfo.tdata");
			if(readStr!=null){
				JSONObject infor = new JSONObject(readStr);
				return DMRecommendAppNativeItem_Dynamic.fromJson(infor);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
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
		String timeFromRecInfo = DMPreferencesUtil.get(activity, "rec_apps_native", "last_time_dy");
		if(timeFromRecInfo==null){
			recordHaveRequestRec(activity);
			return true;
		}
		
		long timeRecNow = Long.parseLong(timeFromRecInfo);
		Date now = new Date();
		long timeNow = now.getTime();
		// Example: a stored 1,000,000 and a current 10,801,000 give a gap of 10,800,000, equal to
		// the three-hour interval, so the check passes.
		if(timeNow-timeRecNow>=interval){
			return true;
		}
		
		return false;
	}
	
	public static void recordHaveRequestRec(Activity activity){
		Date now = new Date();
		long timeNow = now.getTime();
		DMPreferencesUtil.save(activity, "rec_apps_native", "last_time_dy", String.valueOf(timeNow));
	}
	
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
				// Masking with 0xff turns a negative byte such as -1 into 255, and values below 16
				// get a leading zero, so 10 becomes "0a" and the 16-byte digest always yields 32
				// hex digits.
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
