/*
 * Supplies app configuration values: a saved pixel width and an image quality read from two
 * different key-value stores, each parsed from a string with a fallback default, plus fixed
 * constants, a randomly chosen material server address, a two-way language code, an ad style
 * picked by screen name and an app id.
 */
package meltavik.best.libcamera.activity;

import android.content.Context;
import android.os.Build;

import meltavik.best.libcamera.Application.PhotoFeelingApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.nordavia.lib.store.DMStoreUtil;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class SysConfig {

	static final String prefsName = "Config";
	static final String key_save_pix = "key_save_pix";
	/**
	 * Stores the width as its decimal string, so 1080 is saved as "1080" for getSavePix to parse.
	 */
	public void setSavePix(Context mContext, int width) {
		DMPreferencesUtil.save(mContext, prefsName, key_save_pix, width + "");
	}

	/**
	 * Returns 612 when nothing is stored or the text is not an integer, since ret keeps its
	 * initial value when parseInt throws.
	 */
	public int getSavePix(Context mContext) {
		String value = DMPreferencesUtil.get(mContext, prefsName, key_save_pix);
		int ret = 612;
		try {
			if (value == null)
				ret = 612;
			else
				ret = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Reads through DMStoreUtil, not the preferences used by getSavePix; missing or non-numeric
	 * text yields 960.
	 */
	public static int getImageQuality() {
		String value = DMStoreUtil.get(PhotoFeelingApplication.getContext(), "Setting", "ImgQuality");
		int ret = 960;
		try {
			if (value == null)
				ret = 960;
			else
				ret = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return ret;
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public static final String SHARE_COUNT = "share_count";
	public static final int SHARE_TIMES = 3;
	public static final String CONFIG_COUNT = "sharecountwithbluetooth";
	public static String getMaterialUrlBase(){
		List<String> urlBases = new ArrayList<String>();
			urlBases.add("http://material.example/InstaShape/index.php?m=Material&a=materialOfName");
			urlBases.add("http://material1.example/InstaShape/index.php?m=Material&a=materialOfName");
			urlBases.add("http://material2.example/InstaShape/index.php?m=Material&a=materialOfName");
			urlBases.add("http://material3.example/InstaShape/index.php?m=Material&a=materialOfName");
			urlBases.add("http://material4.example/InstaShape/index.php?m=Material&a=materialOfName");
		Random random = new Random();
		// nextInt(size) gives 0 to 4 here, so each call picks one of the five bases with equal
		// odds.
		int nextInt = random.nextInt(urlBases.size());
		
		if(nextInt >= urlBases.size()){
			nextInt = 0;
		}
		
		return urlBases.get(nextInt);
	}
	
	public static String getLocationCountryLanguage() {
		String OSLanguage = Locale.getDefault().getLanguage();
		// Only "zh" passes through; any other code, such as "fr", becomes "en".
		if (OSLanguage.compareTo("zh") != 0) {
			return "en";
		}
		return "zh";
	}
	
	// Default native ad style
	public static final String NATIVE_AD_STYLE = "facebook";
	
	/*
	 * Native ad style per activity:
	 * HomeActivity: facebook_baidu
	 * ShareActivity: admob
	 * others: facebook
	 */
	public static String getNativeAdStyle(String className){
		// A String switch throws NullPointerException on null; unlisted names get the default
		// style.
		switch (className) {
		case "HomeActivity":
			return "facebook_baidu";
		case "ShareActivity":
			return "admob";
			
		default:
			return "facebook";
		}
		
		
	}
	
	public static final String FILTER_STYLE = "filter_style";
	
	public static String getAppid(){
    	return "com.example.stylephotomirror.activity";
    }

}
