/*
 * Plain bean for one background entry, holding its image name, an int image type and display text,
 * all set through setters after the empty constructor.
 */
package com.nordavia.libfuncview.background;

public class BgJsonRes {
    private String      bg_name;

    /**
     * Defaults to 0 until setBg_ImageType is called.
     */
    private int bg_ImageType;
    private String showtext;

    public BgJsonRes(){

    }

    // 数据图片名称
    public String getBg_name() {
        return bg_name;
    }

    public void setBg_name(String bg_name) {
        this.bg_name = bg_name;
    }

    // 图片类型
    public int getBg_ImageType() {
        return bg_ImageType;
    }

    public void setBg_ImageType(int bg_ImageType) {
        this.bg_ImageType = bg_ImageType;
    }

    // 显示文字
    public String getShowtext() {
        return showtext;
    }

    public void setShowtext(String showtext) {
        this.showtext = showtext;
    }
}
