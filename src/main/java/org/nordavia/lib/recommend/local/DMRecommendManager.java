/*
 * Sorts recommendation entries by install state and picks display strings for them from resources.
 * orderByList tests each entry's "packageName" value with DMOtherApp.isInstalled. It then refills
 * the caller's list with the not-installed entries first. getInstallType and getInstallText map
 * the same check to a number and to an open or install label.
 */
package org.nordavia.lib.recommend.local;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nordavia.lib.otherapp.DMOtherApp;
import org.nordavia.lib.sysoperation.R;

public class DMRecommendManager {
	
	private Context mContext = null;
	/**
	 * Starts as an empty list made in the constructor.
	 */
	private List<Map<String, Object>> list = null;
	private List<String> packs = null;
	private boolean isRecInstaSquare = true;
	
	public DMRecommendManager(Context ctx){
		mContext = ctx;
		list = new ArrayList<Map<String, Object>>();
		// Needs a non-null context, because the package list is looked up by this app's own
		// package name.
		packs = DMRecAppPacks.getPackages(mContext.getPackageName());
	}
	public void setIsRecommendInstaSquare(boolean flag){
		isRecInstaSquare = flag;
	}
	/**
	 * Returns null for a null or empty list. Otherwise it reorders the same list object in place
	 * and returns it, keeping the original order within each group. Example: [A installed, B not,
	 * C not] becomes [B, C, A].
	 */
	private List<Map<String, Object>> orderByList(List<Map<String, Object>> list){
		if(list==null || list.size()<=0){
			return null;
		}
		List<Map<String, Object>> installed = new ArrayList<Map<String, Object>>() ;
		List<Map<String, Object>> uninstalled = new ArrayList<Map<String, Object>>() ;
		for(int i=0; i< list.size(); i++){
			Map<String, Object> map = list.get(i);
			// A missing "packageName" key gives the text "null", and that text is still passed to
			// the install check.
			String packagename = String.valueOf(map.get("packageName"));
			if(DMOtherApp.isInstalled(mContext, packagename)){
				installed.add(map);
			}
			else{
				uninstalled.add(map);
			}
		}
		// The caller's list is changed here, so anyone else holding it sees the new order.
		list.clear();
		for(int i=0; i<uninstalled.size(); i++){
			list.add(uninstalled.get(i));
		}
		uninstalled.clear();
		
		for(int i=0; i<installed.size(); i++){
			list.add(installed.get(i));
		}
		installed.clear();
		return list;
	}
	/**
	 * Indexes 0 to 4 each pick one string resource; any other index returns the empty string.
	 */
	private String getDescText(int index){
		String desc = "";
		switch(index){
			case 0:{//lidow
				desc = mContext.getResources().getString(R.string.recommend_lidow);
				break;
			}
			case 1:{//blendpic
				desc = mContext.getResources().getString(R.string.recommend_blendpic);
				break;
			}
			case 2:{//photomirror
				desc = mContext.getResources().getString(R.string.recommend_photomirror);
				break;
			}
			case 3:{//instabox
				desc = mContext.getResources().getString(R.string.recommend_instabox);
				break;
			}
			case 4:{//instasquare
				desc = mContext.getResources().getString(R.string.recommend_instasquare);
				break;
			}
		}
		return desc;
	}
	private int getInstallType(String packageName){
		int installType = 0;
		// 0 when installed, 1 otherwise.
		installType = DMOtherApp.isInstalled(mContext, packageName)==true?0:1;
		return installType;
	}
	private String getInstallText(String packageName){
		String text = "";
		if(DMOtherApp.isInstalled(mContext, packageName)==true){
			text = mContext.getResources().getString(R.string.recommend_open);
		}
		else{
			text = mContext.getResources().getString(R.string.recommend_install);
		}
		return text;
	}
	public List<Map<String, Object>> getData(){
		return null;
	}
	
	
}
