package com.nordavia.libfuncview.res;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.resource.DMWBRes;

/**
 * A named group of resources, shown as one tab of a bar and one row of the settings screen.
 */
public class GroupRes extends DMWBRes {

    private final List<DMWBRes> list_res = new ArrayList<>();

    /**
     * The group's own list: changes to it change the group.
     */
    public List<DMWBRes> getList_res() {
        return list_res;
    }
}
