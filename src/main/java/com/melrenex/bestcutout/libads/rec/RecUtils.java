/*
 * Picks one recommendation for a placement from a RecObject parsed out of a Firebase Remote Config
 * JSON string. getInstance returns a shared instance and retries the parse on each call until it
 * succeeds, after which the parsed object is kept. Each placement getter applies the same steps to
 * its list: no config or an empty list gives null, one roll against the first entry's rate decides
 * whether to show anything, and a second roll picks an entry by its item_rate share.
 */
package com.melrenex.bestcutout.libads.rec;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;
import java.util.Random;

public class RecUtils {
    /**
     * Stays null when the config string is empty or fails to parse, and every getter then returns
     * null.
     */
    private RecObject mRecObject;
    /**
     * Created on the first getInstance call and reused after.
     */
    private static RecUtils instance;
    private static final String REC_KEY="rec_control";

    /**
     * Re-runs initObject on every call, so a config that arrives after an earlier empty read is
     * picked up; once parsed, mRecObject is not replaced.
     */
    public static RecUtils getInstance(){
        if(instance==null){
            instance=new RecUtils();
        }
        instance.initObject();
        return instance;
    }

    public void initObject() {
        if(mRecObject==null) {
            String re = FirebaseRemoteConfig.getInstance().getString(REC_KEY);
            if(!TextUtils.isEmpty(re)){
                try {
                    // Errors are swallowed, leaving mRecObject null so the next getInstance call
                    // tries again.
                    mRecObject=JSONObject.parseObject(re,RecObject.class);
                }catch (Exception e){

                }
            }
        }
    }


    public RecBean getHomeTopRec(){
        //1、整体开关
        if(mRecObject==null){
            return null;
        }
        List<RecBean> list=mRecObject.getHome_top();
        if(list==null ||list.size()==0){
            return null;
        }
        //2、模块开关
        if(!getIsShowRec(list.get(0))){
            return null;
        }

        //3、配比
        int total=0;
        // rd is uniform in 1..100, so item_rate values act as percentages; for rates 30, 50, 20,
        // rd 1-30 picks the first, 31-80 the second and 81-100 the third.
        int rd=new Random().nextInt(100)+1;
        for (RecBean _bean:list) {
            if(rd<=total+_bean.getItem_rate()){
                return _bean;
            }
            total+=_bean.getItem_rate();
        }
        // Reached when the item rates add up to less than rd, e.g. rates 40 and 20 with rd 75, so
        // the slot shows nothing.
        return null;
    }

    /**
     * Same steps as getHomeTopRec, applied to the gallery_banner list.
     */
    public RecBean getGalleryBannerRec(){
        //1、根据整体开关
        if(mRecObject==null){
            return null;
        }
        List<RecBean> list=mRecObject.getGallery_banner();
        if(list==null ||list.size()==0){
            return null;
        }
        //2、根据模块开关
        if(!getIsShowRec(list.get(0))){
            return null;
        }

        //3、配比
        int total=0;
        int rd=new Random().nextInt(100)+1;
        for (RecBean _bean:list) {
            if(rd<=total+_bean.getItem_rate()){
                return _bean;
            }
            total+=_bean.getItem_rate();
        }
        return null;
    }

    /**
     * Same steps as getHomeTopRec, applied to the function_icon list.
     */
    public RecBean getFunctionIconRec(){
        //1、根据整体开关
        if(mRecObject==null){
            return null;
        }
        List<RecBean> list=mRecObject.getFunction_icon();
        if(list==null ||list.size()==0){
            return null;
        }
        //2、根据模块开关
        if(!getIsShowRec(list.get(0))){
            return null;
        }

        //3、配比
        int total=0;
        int rd=new Random().nextInt(100)+1;
        for (RecBean _bean:list) {
            if(rd<=total+_bean.getItem_rate()){
                return _bean;
            }
            total+=_bean.getItem_rate();
        }
        return null;
    }

    /**
     * Same steps as getHomeTopRec, applied to the share_button list.
     */
    public RecBean getShareButtonRec(){
        //1、根据整体开关
        if(mRecObject==null){
            return null;
        }
        List<RecBean> list=mRecObject.getShare_button();
        if(list==null ||list.size()==0){
            return null;
        }
        //2、根据模块开关
        if(!getIsShowRec(list.get(0))){
            return null;
        }

        //3、配比
        int total=0;
        int rd=new Random().nextInt(100)+1;
        for (RecBean _bean:list) {
            if(rd<=total+_bean.getItem_rate()){
                return _bean;
            }
            total+=_bean.getItem_rate();
        }
        return null;
    }

    /**
     * Same steps as getHomeTopRec, applied to the share_native list.
     */
    public RecBean getShareNativeRec(){
        //1、根据整体开关
        if(mRecObject==null){
            return null;
        }
        List<RecBean> list=mRecObject.getShare_native();
        if(list==null ||list.size()==0){
            return null;
        }
        //2、根据模块开关
        if(!getIsShowRec(list.get(0))){
            return null;
        }

        //3、配比
        int total=0;
        int rd=new Random().nextInt(100)+1;
        for (RecBean _bean:list) {
            if(rd<=total+_bean.getItem_rate()){
                return _bean;
            }
            total+=_bean.getItem_rate();
        }
        return null;
    }


    /**
     * Same steps as getHomeTopRec, applied to the effect_native list.
     */
    public RecBean getEffectNativeRec(){
        //1 、根据整体开关
        if(mRecObject==null){
            return null;
        }
        List<RecBean> list=mRecObject.getEffect_native();
        if(list==null ||list.size()==0){
            return null;
        }
        //2、根据模块开关
        if(!getIsShowRec(list.get(0))){
            return null;
        }

        //3、配比
        int total=0;
        int rd=new Random().nextInt(100)+1;
        for (RecBean _bean:list) {
            if(rd<=total+_bean.getItem_rate()){
                return _bean;
            }
            total+=_bean.getItem_rate();
        }
        return null;
    }

    /**
     * Same steps as getHomeTopRec, applied to the punk_native list.
     */
    public RecBean getPunkNativeRec(){
        //1、根据整体开关
        if(mRecObject==null){
            return null;
        }


        List<RecBean> list=mRecObject.getPunk_native();
        if(list==null ||list.size()==0){
            return null;
        }

        //2、根据模块开关
        if(!getIsShowRec(list.get(0))){
            return null;
        }


        //3、配比
        int total=0;
        int rd=new Random().nextInt(100)+1;
        for (RecBean _bean:list) {
            if(rd<=total+_bean.getItem_rate()){
                return _bean;
            }
            total+=_bean.getItem_rate();
        }
        return null;
    }



    /**
     * Makes a fresh roll from 1 to 100 against the bean's rate: 30 passes about 30% of the time, 0
     * or less never passes, and 100 or more always passes.
     */
    public boolean getIsShowRec(RecBean _bean){
        int rate=_bean.getRate();
        int rd=new Random().nextInt(100)+1;
        return rd<=rate;
    }


}
