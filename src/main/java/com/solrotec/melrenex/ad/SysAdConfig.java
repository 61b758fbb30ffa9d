/*
 * Central switches for ad display that draw on two sources: Firebase Remote Config string values,
 * and counters kept as text in a preferences store through DMPreferencesUtil. Numeric remote
 * values act as a percentage chance, rolled against a fresh random number on each call, so
 * repeated calls with the same value can give different answers. Counters are read with getCount,
 * which turns anything non-numeric into 0, and written with recordCount, which either resets or
 * increments. The effect-ad gates combine those counters to decide whether to show.
 */
package com.solrotec.melrenex.ad;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Random;

import org.nordavia.lib.sysutillib.DMPreferencesUtil;

//广告统一控制类
public class SysAdConfig {
    public static String Effect_PrefName = "effect_pref";
    public static String Effect_ClickCount = "effect_click_count";
    public static String Effect_DownloadCount = "effect_download_count";
    public static String Effect_Click_AdShowCount = "effect_click_adshow";
    public static String Effect_Download_AdShowCount = "effect_download_adshow";
    /**
     * Shows on every other value of the stored click counter: 0, 2 or 4 gives true, and 1 or 3
     * gives false. A missing or non-numeric entry counts as 0, so the very first check shows.
     */
    public static boolean getIsShowEffectClickAd(Context context){
        int count = getCount(context, Effect_PrefName,Effect_ClickCount);
        return count % 2 == 0;
    }
    /**
     * Stops for good once five shows are recorded. The first show is always allowed; after that a
     * show needs the download counter to have reached 2. Example: adShowCount 3 with count 1 gives
     * false, and with count 2 gives true.
     */
    public static boolean getIsShowEffectDownloadAd(Context context){
        int count = getCount(context, Effect_PrefName,Effect_DownloadCount);
        int adShowCount = getCount(context, Effect_PrefName,Effect_Download_AdShowCount);
        if(adShowCount >= 5)
            return false;
        if(adShowCount == 0){
            return true;
        }else if(count >= 2){
            return true;
        }else{
            return false;
        }
    }

    /**
     *
     * @param percent 百分比，0-100
     * @param value 控制配置的值
     * @return 是否展示true展示，否则不展示
     */
    public static Boolean isADshow(int percent, String value){
        Boolean result = false;
        if(percent < 0)
            return result;
        // Only plain digit strings pass, so a sign, spaces or an empty value give false. A digit
        // string too long for an int makes parseInt throw NumberFormatException.
        if(value.matches("^\\d+$")){
            // Rolls a number from 1 to percent inclusive. With percent 100 and value "30", a roll
            // of 30 or less (30 of the 100 outcomes) shows. A percent of 0 passes the guard above
            // but makes nextInt throw IllegalArgumentException.
            int random = new Random().nextInt(percent) + 1;
            if(random <= Integer.parseInt(value))
                return true;
            else
                return false;
        }else{
            return result;
        }
    }
    /**
     * Treats the remote value for this key as a show percentage out of 100, rolled afresh on each
     * call.
     */
    public static boolean isPositive(String value){
        String result = FirebaseRemoteConfig.getInstance().getString(value);
        return isADshow(100,result);
    }
    /**
     * Same roll out of 100 as isPositive, written inline.
     */
    public static Boolean isFireBaseConfigAdShow(String value){
        String result = FirebaseRemoteConfig.getInstance().getString(value);
        if(result.matches("^\\d+$")){
            int random = new Random().nextInt(100) + 1;
            if(random <= Integer.parseInt(result))
                return true;
            else
                return false;
        }else{
            return false;
        }

    }

    /**
     * 根据远程文件配置对应的key，决定使用哪个值开关
     */
    public static Boolean isFireBaseConfigAdShow(boolean addStartTemplatePage,String values1,String values2){
        String result = "";
        // values1 is read when the flag is true and values2 otherwise; the chosen value then goes
        // through the same roll from 1 to 100.
        if(addStartTemplatePage){
            result = FirebaseRemoteConfig.getInstance().getString(values1);
        }else{
            result = FirebaseRemoteConfig.getInstance().getString(values2);
        }
        if(result.matches("^\\d+$")){
            int random = new Random().nextInt(100) + 1;
            if(random <= Integer.parseInt(result))
                return true;
            else
                return false;
        }else{
            return false;
        }

    }

    /**
     * Returns the remote value as a number, or -1 when it is empty or not all digits, so an unset
     * control can be told apart from 0.
     */
    public static int getAdControl(String key){
        String result = FirebaseRemoteConfig.getInstance().getString(key);
        if(result != null && result.length() > 0
                && result.matches("^\\d+$")){
            return Integer.parseInt(result);
        }
        return -1;
    }
    public static String getFireBaseString(String key){
        String result = FirebaseRemoteConfig.getInstance().getString(key);
        return result;
    }
    /**
     * Reads a counter stored as text; an absent, empty or non-numeric entry reads as 0.
     */
    public static int getCount(Context context,String prefName,String key){
        String result = DMPreferencesUtil.get(context, prefName, key);
        if(result != null && result.length() > 0
                && result.matches("^\\d+$")){
            return Integer.parseInt(result);
        }
        return 0;
    }
    /**
     * With isInital true the counter is reset to 0 and not incremented. Otherwise it goes up by
     * one, and an absent or non-numeric entry starts again at 1, which is the 0 that getCount
     * would report plus one.
     */
    public static void recordCount(Context context,String prefName,String key,boolean isInital){
        if(isInital){
            DMPreferencesUtil.save(context,prefName, key,String.valueOf(0));
            return;
        }
        String result = DMPreferencesUtil.get(context, prefName, key);
        if(result != null && result.length() > 0
                && result.matches("^\\d+$")){
            DMPreferencesUtil.save(context,prefName, key,String.valueOf(Integer.parseInt(result) + 1));
        }else{
            DMPreferencesUtil.save(context,prefName, key,String.valueOf(1));
        }
    }
}
