package com.mirino.libstickercollage.stickervertical.sticker;

/**
 * A section of the online catalogue that holds several sticker groups. Sections are shown in
 * ascending order of their sort number.
 */
public class StickersGroup {
    private String name;
    private int id;
    private int sortNum;
    private String groupIcon;

    public StickersGroup(String name, int id, int sortNum) {
        this.name = name;
        this.id = id;
        this.sortNum = sortNum;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return sortNum;
    }
}
