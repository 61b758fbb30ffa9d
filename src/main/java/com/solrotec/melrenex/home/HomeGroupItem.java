/*
 * Holds one item of a home row as parsed from the catalogue: ids, titles, two image URLs, type and
 * action strings, a version range, a sort number and a free tag. Unlike HomeGroup it overrides
 * neither equals nor hashCode, so two items with the same uniqid or name are still different
 * objects to collections.
 */
package com.solrotec.melrenex.home;

/**
 * One item of a home row (an entry of a row's "material"); type is sticker, filter, effect or
 * matting. An ad item carries its RecBean as the tag.
 */
public class HomeGroupItem {

    /**
     * Exposed by getUniqid; nothing in this class checks that it is unique or non-null.
     */
    private String uniqid;
    private String name;
    private String title_en;
    private String title_zh_tw;
    private String title_zh_cn;
    /**
     * Only the small image has a getter; big_img can be set but is not read back here.
     */
    private String small_img;
    private String big_img;
    private String type;
    private String display_type;
    private String action_text;
    private String action_type;
    private String min_version;
    private String max_version;
    /**
     * Exposed through getSort_num for callers that order items; the class itself never compares on
     * it.
     */
    private int sort_num;
    /**
     * Typed as Object, so any reader must check its class before casting; null means no tag was
     * set.
     */
    private Object tag;

    public String getUniqid() {
        return uniqid;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public void setTitle_zh_tw(String title_zh_tw) {
        this.title_zh_tw = title_zh_tw;
    }

    public void setTitle_zh_cn(String title_zh_cn) {
        this.title_zh_cn = title_zh_cn;
    }

    public String getSmall_img() {
        return small_img;
    }

    public void setSmall_img(String small_img) {
        this.small_img = small_img;
    }

    public void setBig_img(String big_img) {
        this.big_img = big_img;
    }

    /**
     * Returns the raw catalogue string unchanged; no check limits it to the listed values.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    public void setAction_text(String action_text) {
        this.action_text = action_text;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public void setMin_version(String min_version) {
        this.min_version = min_version;
    }

    public void setMax_version(String max_version) {
        this.max_version = max_version;
    }

    public int getSort_num() {
        return sort_num;
    }

    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
