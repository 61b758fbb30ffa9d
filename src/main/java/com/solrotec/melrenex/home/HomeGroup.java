/*
 * Holds one home-screen row as parsed from the catalogue: titles, icon, action, display and type
 * strings, a version range, a sort number and a material count. Identity rests on name alone,
 * through matching equals and hashCode.
 */
package com.solrotec.melrenex.home;

import android.text.TextUtils;

/**
 * A row of the home screen (an entry of the catalogue's "waterfall"). Rows with the same name are
 * equal, so a new parse replaces a row's items instead of adding the row again.
 */
public class HomeGroup {

    private String title_en;
    private String title_zh_en;
    private String title_zh_tw;
    /**
     * The row's identity: equals and hashCode read only this field. Changing it while the row sits
     * in a HashSet or is a HashMap key leaves the row filed under its old hash.
     */
    private String name;
    private String icon;
    private String action_type;
    private String action_text;
    private String type;
    private String display_type;
    private String min_version;
    private String max_version;
    /**
     * Exposed through getSort_num for callers that order rows; equals and hashCode ignore it.
     */
    private int sort_num;
    private int material_num;

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public void setTitle_zh_en(String title_zh_en) {
        this.title_zh_en = title_zh_en;
    }

    public void setTitle_zh_tw(String title_zh_tw) {
        this.title_zh_tw = title_zh_tw;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public void setAction_text(String action_text) {
        this.action_text = action_text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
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

    public void setMaterial_num(int material_num) {
        this.material_num = material_num;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null names as equal, so every row without a name equals
        // every other unnamed row. The instanceof test makes a null argument return false.
        return o instanceof HomeGroup && TextUtils.equals(name, ((HomeGroup) o).name);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null name hashes to 0 for all unnamed rows, and equal names
        // give equal String hashes.
        return name == null ? 0 : name.hashCode();
    }
}
