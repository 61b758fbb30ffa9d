package com.melrenex.bestcutout.libads.rec;

import java.io.Serializable;

/**
 * One recommendation from the rec_control JSON: rate switches its placement on (a percentage,
 * read from the first entry), item_rate is its share of the picks.
 */
public class RecBean implements Serializable {
    private String name;
    private String icon_link;
    private String inter_link;
    private String target;
    private int rate;
    private int item_rate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_link() {
        return icon_link;
    }

    public void setIcon_link(String icon_link) {
        this.icon_link = icon_link;
    }

    public String getInter_link() {
        return inter_link;
    }

    public void setInter_link(String inter_link) {
        this.inter_link = inter_link;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getItem_rate() {
        return item_rate;
    }

    public void setItem_rate(int item_rate) {
        this.item_rate = item_rate;
    }
}
