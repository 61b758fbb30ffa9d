/*
 * Holds the parsed recommendation config: one list of RecBean per app placement, filled by
 * fastjson from the remote JSON through the setters, so each field name must match its JSON key.
 */
package com.melrenex.bestcutout.libads.rec;

import java.io.Serializable;
import java.util.List;

public class RecObject implements Serializable {
    /**
     * In each list, the first entry's rate gates the whole placement, and every entry's item_rate
     * is its share of a 1 to 100 roll, as RecUtils reads them.
     */
    List<RecBean> home_top;
    List<RecBean> gallery_banner;
    List<RecBean> function_icon;
    List<RecBean> share_button;
    List<RecBean> share_native;
    List<RecBean> punk_native;
    List<RecBean> effect_native;

    /**
     * Getters return the stored list, or null when the key was absent from the JSON; RecUtils
     * treats null and empty the same.
     */
    public List<RecBean> getHome_top() {
        return home_top;
    }

    public void setHome_top(List<RecBean> home_top) {
        this.home_top = home_top;
    }

    public List<RecBean> getGallery_banner() {
        return gallery_banner;
    }

    public void setGallery_banner(List<RecBean> gallery_banner) {
        this.gallery_banner = gallery_banner;
    }

    public List<RecBean> getFunction_icon() {
        return function_icon;
    }

    public void setFunction_icon(List<RecBean> function_icon) {
        this.function_icon = function_icon;
    }

    public List<RecBean> getShare_button() {
        return share_button;
    }

    public void setShare_button(List<RecBean> share_button) {
        this.share_button = share_button;
    }

    public List<RecBean> getShare_native() {
        return share_native;
    }

    public void setShare_native(List<RecBean> share_native) {
        this.share_native = share_native;
    }

    public List<RecBean> getPunk_native() {
        return punk_native;
    }

    public void setPunk_native(List<RecBean> punk_native) {
        this.punk_native = punk_native;
    }

    public List<RecBean> getEffect_native() {
        return effect_native;
    }

    public void setEffect_native(List<RecBean> effect_native) {
        this.effect_native = effect_native;
    }

    /**
     * Lists print through their own toString, and missing ones print as null.
     */
    @Override
    public String toString() {
        return "RecObject{" +
                "home_top=" + home_top +
                ", gallery_banner=" + gallery_banner +
                ", function_icon=" + function_icon +
                ", share_button=" + share_button +
                ", share_native=" + share_native +
                ", punk_native=" + punk_native +
                ", effect_native=" + effect_native +
                '}';
    }
}
