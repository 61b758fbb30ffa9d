/*
 * Builds one group, "filter", from the filter folders under the app's files, and keeps that
 * group's order and deletions. The constructor takes the saved order and appends the other
 * <name>_data folders alphabetically. Each name whose effect.png exists becomes a GPU filter item
 * that uses that file as icon and image, and the store item ends the group. saveResGroupList
 * writes the names back as a JSON array and deletes the folders of filters no longer listed. The
 * group list is built once, in the constructor.
 */
package com.nordavia.libfuncview.effect;

import android.content.Context;

import com.nordavia.libfuncview.R;
import com.nordavia.libfuncview.res.GroupRes;
import com.nordavia.libfuncview.res.ResManagerInterface;
import com.solrotec.melrenex.cutouteffect.http.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.nordavia.instafilter.resource.GPUFilterRes;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

/**
 * The online filter store's filters that are on the device, as one group "filter": a filter
 * unpacked to <files>/filter/<name>_data/ has its lookup table there as effect.png. The filters
 * come in the order the settings screen kept ("effect_bar" / "order"), newer ones after; the
 * group ends with "filter_add", which stands for the store.
 */
public class EffectBarManager implements ResManagerInterface {

    private static final String PREFS = "effect_bar";
    private static final String KEY_ORDER = "order";
    public static final String ADD = "filter_add";

    private final Context context;
    private final File dir;
    private final List<GroupRes> groups = new ArrayList<>();

    public EffectBarManager(Context context) {
        this.context = context;
        dir = new File(context.getFilesDir(), "filter");
        List<String> names = new ArrayList<>();
        String order = DMPreferencesUtil.get(context, PREFS, KEY_ORDER);
        try {
            // A missing saved order reads as an empty array. A value that fails to parse drops
            // every name read so far, which leaves only the folders' alphabetical order.
            JSONArray saved = new JSONArray(order == null ? "[]" : order);
            for (int i = 0; i < saved.length(); i++) {
                names.add(saved.getString(i));
            }
        } catch (JSONException e) {
            names.clear();
        }
        String[] folders = dir.list();
        if (folders != null) {
            Arrays.sort(folders);
            for (String folder : folders) {
                // Only folders ending in "_data" count: "abc_data" gives "abc", while a folder
                // named "abc" stays unchanged and is skipped. A name already in the saved order is
                // not added a second time.
                String name = folder.replaceFirst("_data$", "");
                if (!name.equals(folder) && !names.contains(name)) {
                    names.add(name);
                }
            }
        }
        GroupRes group = new GroupRes();
        group.setName("filter");
        group.setShowText(context.getString(R.string.setting_vptab_effect));
        for (String name : names) {
            File lut = new File(dir, name + "_data/effect.png");
            // A saved name whose folder or effect.png is gone makes no item.
            if (lut.exists()) {
                GPUFilterRes res = new GPUFilterRes();
                res.setContext(context);
                res.setName(name);
                res.setShowText(name);
                res.setIconType(DMWBRes.LocationType.CACHE);
                res.setIconFileName(lut.getPath());
                res.setImageType(DMWBRes.LocationType.CACHE);
                res.setImageFileName(lut.getPath());
                group.getList_res().add(res);
            }
        }
        DMWBRes add = new DMWBRes();
        add.setName(ADD);
        add.setShowText(context.getString(R.string.editor_store));
        group.getList_res().add(add);
        groups.add(group);
    }

    @Override
    public List<GroupRes> getResGroupList() {
        return groups;
    }

    /**
     * Keeps the filters' order; the files of filters no longer listed are deleted.
     */
    @Override
    public void saveResGroupList(List<GroupRes> list) {
        List<String> kept = new ArrayList<>();
        for (GroupRes group : list) {
            for (DMWBRes res : group.getList_res()) {
                // The store item, and any other name ending in "_add", stays out of the saved
                // order.
                if (!res.getName().endsWith("_add")) {
                    kept.add(res.getName());
                }
            }
        }
        DMPreferencesUtil.save(context, PREFS, KEY_ORDER, new JSONArray(kept).toString());
        String[] folders = dir.list();
        for (String folder : folders == null ? new String[0] : folders) {
            // A folder is removed only when it ends in "_data" and its name is not kept. Its
            // contents are emptied first; a failure there is printed, and the folder itself is
            // still deleted after.
            if (folder.endsWith("_data") && !kept.contains(folder.replaceFirst("_data$", ""))) {
                File gone = new File(dir, folder);
                try {
                    DiskLruCache.deleteContents(gone);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                gone.delete();
            }
        }
    }
}
