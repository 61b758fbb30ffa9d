/*
 * Builds every background group in a fixed order (colour, gradient, pattern), then keeps only the
 * groups named in the saved list, in that list's order. saveResGroupList writes the names it is
 * given, and only the constructor reads them, so a new order shows the next time a BgManager is
 * built. getGroup_pagerscount returns its counts by the same index as the kept group list.
 */
package com.nordavia.libfuncview.background;

import android.content.Context;
import android.graphics.Color;

import com.nordavia.libfuncview.res.GroupRes;
import com.nordavia.libfuncview.res.ResManagerInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.nordavia.lib.resource.DMWBColorRes;
import org.nordavia.lib.resource.DMWBImageRes;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

/**
 * The backgrounds: plain colours, gradients and tiled patterns from the assets, one group each.
 * The settings screen's order and deletions are kept under "bg_manager" / "group_order" as the
 * names of the groups that remain.
 */
public class BgManager implements ResManagerInterface {

    private static final String PREFS = "bg_manager";
    private static final String KEY_ORDER = "group_order";
    /**
     * ARGB colours; each one becomes a colour item named color_ plus its index, so the fifth entry
     * is color_4.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.LTGRAY,
            0xffe53935, 0xfffb8c00, 0xfffdd835, 0xff43a047, 0xff00acc1, 0xff1e88e5, 0xff8e24aa, 0xfff06292};
    /**
     * Each inner pair of colours becomes one gradient item named gradient_ plus its index.
     */
    private static final int[][] GRADIENTS = {{0xffff9a9e, 0xfffad0c4}, {0xffa18cd1, 0xfffbc2eb},
            {0xff84fab0, 0xff8fd3f4}, {0xfff6d365, 0xfffda085}, {0xff30cfd0, 0xff330867}, {0xff434343, 0xff000000}};
    /**
     * Asset paths; each is used as the item's name and as both its icon and its image file.
     */
    private static final String[] PATTERNS = {"bg/pattern_dots.png", "bg/pattern_stripes.png"};

    private final Context context;
    private final List<GroupRes> groups = new ArrayList<>();

    public BgManager(Context context) {
        this.context = context;
        List<GroupRes> all = new ArrayList<>();
        GroupRes color = group("color", all);
        for (int i = 0; i < COLORS.length; i++) {
            DMWBColorRes res = new DMWBColorRes();
            res.setName("color_" + i);
            res.setColorValue(COLORS[i]);
            color.getList_res().add(res);
        }
        GroupRes gradient = group("gradient", all);
        for (int i = 0; i < GRADIENTS.length; i++) {
            gradient.getList_res().add(new GradientRes("gradient_" + i, GRADIENTS[i]));
        }
        GroupRes pattern = group("pattern", all);
        for (String file : PATTERNS) {
            DMWBImageRes res = new DMWBImageRes();
            res.setContext(context);
            res.setName(file);
            res.setIconType(DMWBRes.LocationType.ASSERT);
            res.setIconFileName(file);
            res.setImageType(DMWBRes.LocationType.ASSERT);
            res.setImageFileName(file);
            pattern.getList_res().add(res);
        }
        // Null when nothing has been saved yet, which is read as an empty list.
        String saved = DMPreferencesUtil.get(context, PREFS, KEY_ORDER);
        try {
            JSONArray names = new JSONArray(saved == null ? "[]" : saved);
            for (int i = 0; i < names.length(); i++) {
                // The order follows the saved names, not the built order: ["pattern","color"]
                // gives pattern first and leaves gradient out. Names that match no group are
                // skipped, and a name repeated in the list adds its group twice.
                for (GroupRes g : all) {
                    if (g.getName().equals(names.getString(i))) {
                        groups.add(g);
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed text drops any groups matched so far, so the fallback below shows all of
            // them.
            groups.clear();
        }
        // The bar needs a page: with no order kept, or every group deleted, all groups show.
        if (groups.isEmpty()) {
            groups.addAll(all);
        }
    }

    /**
     * The group's name is also its display text, and appending it to all fixes the built order.
     */
    private static GroupRes group(String name, List<GroupRes> all) {
        GroupRes g = new GroupRes();
        g.setName(name);
        g.setShowText(name);
        all.add(g);
        return g;
    }

    public List<GroupRes> getList_groups() {
        return groups;
    }

    /**
     * Pages of each group in the bar: its items divided by BgBarView.grid_item_count, rounded up.
     */
    public int[] getGroup_pagerscount() {
        int[] counts = new int[groups.size()];
        for (int i = 0; i < counts.length; i++) {
            // Ceiling division: if grid_item_count were 8, the 12 colours would give (12 + 7) / 8
            // = 2 pages.
            counts[i] = (groups.get(i).getList_res().size() + BgBarView.grid_item_count - 1) / BgBarView.grid_item_count;
        }
        return counts;
    }

    @Override
    public List<GroupRes> getResGroupList() {
        // Returns the same list object as getList_groups.
        return groups;
    }

    @Override
    public void saveResGroupList(List<GroupRes> list) {
        JSONArray names = new JSONArray();
        for (GroupRes g : list) {
            names.put(g.getName());
        }
        // Stored as a JSON array of names, the form the constructor parses; the list passed in
        // does not change the groups held now.
        DMPreferencesUtil.save(context, PREFS, KEY_ORDER, names.toString());
    }
}
