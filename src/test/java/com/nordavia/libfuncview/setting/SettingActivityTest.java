/*
 * Robolectric tests of SettingActivity, where resource groups are reordered and deleted:
 * background groups, filters and sticker groups. The tests make clicks in the activity's lists and
 * then check the result through fresh BgManager, EffectBarManager and StickerManager instances and
 * through the files on disk, so only saved state counts. Filter folders are created under the
 * files folder before the activity starts, and sticker groups are installed with the
 * StickerRulesTest helpers.
 */
package com.nordavia.libfuncview.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.mirino.libstickercollage.stickervertical.StickerRulesTest.emptyStore;
import static com.mirino.libstickercollage.stickervertical.StickerRulesTest.group;
import static com.mirino.libstickercollage.stickervertical.StickerRulesTest.install;
import static contentserver.ContentServerRule.await;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nordavia.libfuncview.R;
import com.nordavia.libfuncview.background.BgManager;
import com.nordavia.libfuncview.effect.EffectBarManager;
import com.nordavia.libfuncview.res.GroupRes;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStore;
import com.nordavia.libfuncview.setting.view.SettingEffectListView;
import com.nordavia.libfuncview.xlbsticker.stickerbar.StickerManager;

import java.io.File;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.resource.DMWBRes;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The rows (name views) of the list shown in root whose first row is named first. */
    static List<View> rows(View root, String first) {
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            List<View> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
            // A RecyclerView whose first row does not match is not searched further; the method
            // falls through and returns null for that branch.
            if (!rows.isEmpty() && first.equals(((TextView) rows.get(0).findViewById(R.id.setting_list_name)).getText().toString())) {
                return rows;
            }
        } else if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                List<View> rows = rows(((ViewGroup) root).getChildAt(i), first);
                if (rows != null) {
                    return rows;
                }
            }
        }
        return null;
    }

    static List<String> names(List<? extends DMWBRes> list) {
        List<String> names = new ArrayList<>();
        for (DMWBRes res : list) {
            names.add(res.getName());
        }
        return names;
    }

    static void filter(Context context, String name) throws Exception {
        // The layout the filter tab reads back here: e.g. "Cool" gives filter/Cool_data/effect.png
        // under the files folder.
        File dir = new File(context.getFilesDir(), "filter/" + name + "_data");
        dir.mkdirs();
        new File(dir, "effect.png").createNewFile();
    }

    @Test
    public void tabsShowTheGroupsAndReorderAndDeleteAreKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        filter(context, "Cool");
        filter(context, "Warm");
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        RecyclerView tabs = activity.findViewById(R.id.recyclerview_vp);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, tabs.getAdapter().getItemCount());
        // Of the three tabs, the third is Filter.
        assertEquals("Filter", ((TextView) tabs.getChildAt(2)).getText().toString());

        // Background tab: gradient up above color, pattern deleted.
        List<View> bg = rows(pager, "color");
        // Rows 1 and 2 are gradient and pattern: gradient moves up above color and pattern is
        // deleted, as the saved list checked at the end shows.
        bg.get(1).findViewById(R.id.setting_list_up).performClick();
        bg.get(2).findViewById(R.id.setting_list_delete).performClick();

        tabs.getChildAt(2).performClick();
        // The tab click changes the pager through posted work, so the main looper is run before
        // the page is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // Filter tab: its group opens the filters; Cool is deleted there.
        rows(pager, "Filter").get(0).findViewById(R.id.setting_list_name).performClick();
        ViewGroup root = activity.findViewById(R.id.ly_act_setting_root);
        // The filter list opens as the last child of the activity's root view.
        View overlay = root.getChildAt(root.getChildCount() - 1);
        assertTrue(overlay instanceof SettingEffectListView);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> filters = rows(overlay, "Cool");
        // One row for each of the two filters created above.
        assertEquals(2, filters.size());
        filters.get(0).findViewById(R.id.setting_list_delete).performClick();
        overlay.findViewById(R.id.setting_list_close).performClick();
        // Closing removes the overlay from the view tree.
        assertNull(overlay.getParent());

        // Done saves the changes and finishes the activity; the checks below read only what was
        // saved.
        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("gradient", "color"), names(new BgManager(context).getList_groups()));
        GroupRes kept = new EffectBarManager(context).getResGroupList().get(0);
        // Only Warm is left in the filter group, followed by the EffectBarManager.ADD entry, and
        // Cool's folder is gone from disk.
        assertEquals(List.of("Warm", EffectBarManager.ADD), names(kept.getList_res()));
        assertFalse(new File(context.getFilesDir(), "filter/Cool_data").exists());
    }

    @Test
    public void stickerGroupsKeepTheirOrderAndDeletedOnesLeaveTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        emptyStore();
        install(group("Cats"), group("Food"), group("Party"), group("Travel"));
        File dir = new File(StickerStore.getBaseStoreDir(context));
        StickerManager manager = new StickerManager(context);
        List<GroupRes> groups = manager.getResGroupList();
        assertEquals(List.of("Cats", "Food", "Party", "Travel"), names(groups));

        // Removing index 1 twice removes Food and then Party, which has moved up to index 1; the
        // swap then gives Travel, Cats.
        groups.remove(1);
        groups.remove(1);
        Collections.swap(groups, 0, 1);
        manager.saveResGroupList(groups);
        // Saving deletes in the background; the wait ends once a fresh manager lists at most two
        // groups.
        await(() -> names(new StickerManager(context).getResGroupList()).size() <= 2);
        assertFalse(new File(dir, "Food_material").exists());
        assertFalse(new File(dir, "Party_material").exists());
        assertEquals(List.of("Travel", "Cats"), names(new StickerManager(context).getResGroupList()));
    }
}
