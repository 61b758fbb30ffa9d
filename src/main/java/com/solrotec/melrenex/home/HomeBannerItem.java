package com.solrotec.melrenex.home;

/**
 * A banner of the home screen (an entry of the catalogue's "banner"); group is effect, filter,
 * sticker, matting or blur. An ad page carries its RecBean as the tag.
 */
public class HomeBannerItem {

    private int id;
    private String uniqid;
    private String name;
    private String image;
    private String group;
    private String subgroup;
    private int index;
    private String desc;
    private Object tag;

    public void setId(int id) {
        this.id = id;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSubgroup() {
        return subgroup;
    }

    public void setSubgroup(String subgroup) {
        this.subgroup = subgroup;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
