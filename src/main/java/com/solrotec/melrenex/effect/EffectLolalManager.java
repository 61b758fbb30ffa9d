/*
 * Supplies the built-in effects shipped in the app's assets, kept in one shared singleton list.
 * getLocalEffects returns an empty list until initLocalData has rebuilt it, and the list it
 * returns is the live one.
 */
package com.solrotec.melrenex.effect;

import java.util.ArrayList;
import java.util.List;

public class EffectLolalManager {

    private List<WBEffectRes> effects;
    private static EffectLolalManager dataWrapper;

    public static EffectLolalManager getInstance() {
        if(dataWrapper == null){
            synchronized (EffectLolalManager.class){
                if(dataWrapper == null){
                    dataWrapper = new EffectLolalManager();
                }
            }
        }
        return dataWrapper;
    }

    public EffectLolalManager() {
        this.effects=new ArrayList<>();
    }

    public void initLocalData(){
        this.effects.clear();
        // Asset items carry asset paths instead of URLs and an empty zip URL; 330_418 and 1_1 are
        // the width_height ratios the effect adapter uses to size thumbnails.
        this.effects.add(this.initEffectItem("001","sketch","Colorful Sketch",WBEffectResType.ASSETS,"","effect/sketch/img_sketch1.jpg","effect/sketch/descrip_sketch1.jpg","330_418"));
        this.effects.add(this.initEffectItem("002","sketch","Classic Sketch",WBEffectResType.ASSETS,"","effect/sketch/img_sketch2.jpg","effect/sketch/descrip_sketch2.jpg","1_1"));
    }

    /**
     * Fields not set here, such as sort_num and the tag, keep whatever a new WBEffectRes starts
     * with.
     */
    WBEffectRes initEffectItem(String uniqid, String type, String name, WBEffectResType resType, String zipUrl,
                               String imgurl, String desurl, String w_h) {
        WBEffectRes item=new WBEffectRes();
        item.setUniqueId(uniqid);
        item.setResName(name);
        item.setType(type);
        item.setZipUrl(zipUrl);
        item.setResType(resType);
        item.setImgUrl(imgurl);
        item.setDescripUrl(desurl);
        item.setImage_w_h(w_h);
        return item;
    }

    public List<WBEffectRes> getLocalEffects() {
        return effects;
    }
}
