/*
 * Holds one catalogue entry as plain fields with getters and setters and no logic of its own. Each
 * value is whatever a caller set, and null or zero until then. Being Serializable, the whole
 * object, flags included, can travel in an intent extra.
 */
package com.mirino.libstickercollage.stickervertical.sticker;

import java.io.Serializable;

/**
 * One sticker group of the online catalogue: where it is shown (flags, position), its pictures
 * and the zip that holds its stickers. Passed between screens as an intent extra.
 */
public class StickerGroup implements Serializable {
    /**
     * The placement flags are ints rather than booleans and carry no range check, so any value a
     * caller sets is kept as given.
     */
    private int is_h_banner;
    private int is_m_banner;
    private int is_h_cell;
    private int is_rec;
    private int position;
    /**
     * isLock is an int flag, like the placement flags above.
     */
    private int isLock;
    /**
     * The string id and the int groupId are two separate fields; setting one does not change the
     * other.
     */
    private String id;
    private int groupId;
    private String icon;
    private String banner;
    private String image;
    private String desc;
    private String name;
    /**
     * The zip's location is kept as a plain string and sticker_number is not checked against it.
     */
    private String stickers_zip;
    private int sticker_number;
    /**
     * thumbs is a single string, as are icon, banner and image.
     */
    private String thumbs;

    /**
     * Lets code build an empty group and fill it field by field through the setters.
     */
    public StickerGroup() {
    }

    public void setIs_h_banner(int is_h_banner) {
        this.is_h_banner = is_h_banner;
    }

    public void setIs_m_banner(int is_m_banner) {
        this.is_m_banner = is_m_banner;
    }

    public void setIs_h_cell(int is_h_cell) {
        this.is_h_cell = is_h_cell;
    }

    public void setIs_rec(int is_rec) {
        this.is_rec = is_rec;
    }

    /**
     * No range check; any ordering by position is left to the caller.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStickers_zip() {
        return stickers_zip;
    }

    public void setStickers_zip(String stickers_zip) {
        this.stickers_zip = stickers_zip;
    }

    public int getSticker_number() {
        return sticker_number;
    }

    public void setSticker_number(int sticker_number) {
        this.sticker_number = sticker_number;
    }

    public String getThumbs() {
        return thumbs;
    }

    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
    }
}
