/*
 * Exercises the home screen under Robolectric with a ContentServerRule in place. Before each test
 * the remote config is set and every home, effect and cut-out catalogue singleton is emptied, so a
 * test sees only what it loads itself. home(true) then fetches the home catalogue and waits for it
 * before the activity is built, while home(false) builds the activity with none. Tests read
 * intents from the activity shadow's started-activity queue, and each read consumes one entry.
 * They act for the user by clicking views, granting or denying permissions on the application
 * shadow, and calling onRequestPermissionsResult directly.
 */
package com.solrotec.melrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melrenex.bestcutout.libads.RemoteConfigValues;
import com.mirino.libstickercollage.stickervertical.ui.MaterialLibraryActivity;
import com.mirino.libstickercollage.stickervertical.ui.StickerMaterialDetailActivity;
import com.nordavia.libfuncview.effect.onlinestore.OLSEffectActivity;
import com.nordavia.libfuncview.effect.onlinestore.resource.EffectDataWrapper;
import com.nordavia.libfuncview.effect.onlinestore.resource.WBEMaterialRes;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.photoeditor.photoeffect.filter.stickers.gallery.view.GalleryActivity;
import com.solrotec.melrenex.cutouteffect.CutOutEffectListActivity;
import com.solrotec.melrenex.cutouteffect.CutOutEffectSlideActivity;
import com.solrotec.melrenex.cutouteffect.CutoutEffectLibData;
import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;
import com.solrotec.melrenex.effect.EffectActivity;
import com.solrotec.melrenex.effect.EffectDetailActivityNew;
import com.solrotec.melrenex.effect.EffectLibData;
import com.solrotec.melrenex.home.HomeBannerData;
import com.solrotec.melrenex.home.HomeDataWrapper;
import com.solrotec.melrenex.home.HomeMaterial;

import contentserver.ContentServerRule;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The two permissions the tests grant, deny and answer together in onRequestPermissionsResult.
     */
    private final String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};

    /** A process starts with no catalogue; no recommendation takes a banner page. */
    @Before
    public void noCatalogue() throws Exception {
        RemoteConfigValues.set("adshow_js", "{\"rec_as\":\"0\"}");
        // These singletons are static, so without clearing them a catalogue loaded in one test
        // would carry into the next.
        ReflectionHelpers.setStaticField(HomeDataWrapper.class, "homeDataWrapper", null);
        ReflectionHelpers.setStaticField(HomeBannerData.class, "homeDataWrapper", null);
        // Cleared in place through their getters; the awaits in the tests then pass only once
        // these lists are filled again.
        EffectLibData.getInstance().getEffects().clear();
        CutoutEffectLibData.getInstance().getEffects().clear();
        ReflectionHelpers.setStaticField(EffectDataWrapper.class, "instance", null);
    }

    /**
     * With serverUp the load is started first and the helper blocks until four home stickers are
     * present, so the activity is created against a loaded catalogue; with false no load is
     * requested and the activity starts from the empty state that noCatalogue set.
     */
    private MainActivity home(boolean serverUp) throws Exception {
        if (serverUp) {
            HomeDataWrapper.getInstance().getData(app);
            ContentServerRule.await(() -> HomeDataWrapper.getInstance().getHomeStickers().size() == 4);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during creation before the caller inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String title(ViewGroup row) {
        return ((TextView) row.findViewById(R.id.group_title)).getText().toString();
    }

    /**
     * With a loaded catalogue, row indexes follow the group order Fun, Effects, Cut-out, Filters.
     * The method clicks the first item of that row's recycler view and returns the next queued
     * intent, which after a permission prompt is the request and not the target screen.
     */
    private Intent clickFirstItem(MainActivity activity, int row) {
        ViewGroup rowView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_flow)).getChildAt(row);
        ((RecyclerView) rowView.findViewById(meltavik.best.libcamera.R.id.recycler_view)).getChildAt(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withTheServerUpTheBannersAndOneRowPerGroupShowInSortOrder() throws Exception {
        MainActivity activity = home(true);
        ViewGroup flow = activity.findViewById(R.id.content_flow);
        // Four rows, one per group, whose titles are then checked in the order the catalogue sorts
        // them.
        assertEquals(4, flow.getChildCount());
        String[] titles = {"Fun", "Effects", "Cut-out", "Filters"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], title((ViewGroup) flow.getChildAt(i)));
        }
        // The Fun row's list holds two items.
        assertEquals(2, ((RecyclerView) flow.getChildAt(0).findViewById(meltavik.best.libcamera.R.id.recycler_view)).getAdapter().getItemCount());

        // four banners by index with the local blur banner second; one dot each, the first selected (S1)
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.home_top_view_pager)).getAdapter().getCount());
        String[] groups = {"effect", "blur", "sticker", "matting", "filter"};
        // A second instance is built while the catalogue singleton is still loaded, and its
        // homeBannerItems must keep the same group order.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get(); // and on coming home again
        for (int i = 0; i < 5; i++) {
            assertEquals(groups[i], again.homeBannerItems.get(i).getGroup());
        }
        ViewGroup dots = activity.findViewById(R.id.indicator_container);
        assertEquals(5, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        // With banners present the pager container shows, and both the default top view and the
        // no-network view stay hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topview_containner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.topview_default).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nonet).getVisibility());
    }

    @Test
    public void aRowItemOrMoreOpensTheScreenItsTypeNamesOnceGranted() throws Exception {
        MainActivity activity = home(true);
        // Without grants the click first asks for permissions; Robolectric records that request as
        // a started activity with ACTION_REQUEST_PERMISSIONS, and the request code is 99.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, clickFirstItem(activity, 0).getAction());
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once the permissions are granted on the application shadow, the same click goes straight
        // to the sticker detail screen, opened for a result.
        shadowOf(app).grantPermissions(permissions);
        Intent intent = clickFirstItem(activity, 0);
        assertEquals(StickerMaterialDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("for_result", false));

        // The effect and cut-out stores fill asynchronously, and the clicks on rows 1 and 2 are
        // checked against e101 and m201, so the test waits until both are present.
        ContentServerRule.await(() -> EffectLibData.getInstance().getEffectByUniqId("e101") != null
                && CutoutEffectLibData.getInstance().getEffectPosByUniqId("m201") >= 0);
        intent = clickFirstItem(activity, 1);
        assertEquals(EffectDetailActivityNew.class.getName(), intent.getComponent().getClassName());
        assertEquals("home", intent.getStringExtra("from"));
        intent = clickFirstItem(activity, 2);
        assertEquals(CutOutEffectSlideActivity.class.getName(), intent.getComponent().getClassName());
        // list_pos is the item's index in the cut-out catalogue, so it is compared with the same
        // lookup and not with a fixed number.
        assertEquals(CutoutEffectLibData.getInstance().getEffectPosByUniqId("m201"), intent.getIntExtra("list_pos", -1));
        // the cut-out row's download mark goes once the pack is on the device
        ViewGroup flow = activity.findViewById(R.id.content_flow);
        // An empty config.json at DIR + package name + /cuteffect/<resName>_data/ counts as a
        // downloaded pack here; notifyDataSetChanged plus an idle rebinds the row so d_status can
        // be checked.
        CutEffectRes glow = CutoutEffectLibData.getInstance().getEffectByUniqId("m201");
        File config = new File(EffectLibData.DIR + app.getPackageName() + "/cuteffect/" + glow.getResName() + "_data/config.json");
        config.getParentFile().mkdirs();
        config.createNewFile();
        ((HomeMaterial) flow.getChildAt(2)).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cutRow = flow.getChildAt(2).findViewById(meltavik.best.libcamera.R.id.recycler_view);
        assertEquals(View.GONE, cutRow.getChildAt(0).findViewById(R.id.d_status).getVisibility());

        // the home screen loads the filter store's catalogue, so the tapped filter is handed on
        ContentServerRule.await(() -> EffectDataWrapper.getInstance(app).getEffectByUniqid("f401") != null);
        // Row 3 passes the tapped filter as a WBEMaterialRes serializable extra under
        // effect_home_select.
        intent = clickFirstItem(activity, 3);
        assertEquals(OLSEffectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("f401", ((WBEMaterialRes) intent.getSerializableExtra("effect_home_select")).getUniqid());

        // The more button of each row opens that group's full library: the Fun row's button passes
        // its title as sticker_name, and the Effects row's button opens EffectActivity.
        flow.getChildAt(0).findViewById(R.id.ll_more).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaterialLibraryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Fun", intent.getStringExtra("sticker_name"));
        flow.getChildAt(1).findViewById(R.id.ll_more).performClick();
        assertEquals(EffectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeButtonsAskForPermissionsThenOpenTheirScreens() throws Exception {
        MainActivity activity = home(false);
        // No grants are set up yet, so the camera button requests permissions with CODE_FOR_CAMERA
        // and the queue holds the request intent.
        activity.findViewById(R.id.ly_home_camera).performClick();
        assertEquals(MainActivity.CODE_FOR_CAMERA, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The shadow does not answer permission requests, so the result is delivered by hand; both
        // permissions granted leads to CameraActivity.
        activity.onRequestPermissionsResult(MainActivity.CODE_FOR_CAMERA, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // From here the grants are in place on the application shadow, so each button starts its
        // screen without a prompt.
        shadowOf(app).grantPermissions(permissions);
        activity.findViewById(R.id.ly_home_single).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The editor is not started directly: the gallery intent carries it as
        // next_activity_intent, marked from edit.
        Intent editor = gallery.getParcelableExtra("next_activity_intent");
        assertEquals(SingleActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("edit", editor.getStringExtra("from"));
        activity.findViewById(R.id.ly_home_effect).performClick();
        assertEquals(EffectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ly_home_cutpaste).performClick();
        assertEquals(CutOutEffectListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // with no banners the default top view opens the editor for blur, also after a grant (S5)
        shadowOf(app).denyPermissions(permissions);
        // Permissions are denied again, so the default top view asks first; the request code is
        // read from the shadow and not taken from a constant.
        activity.findViewById(R.id.topview_default).performClick();
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The first queued intent is the permission request and is discarded; the second is the
        // gallery, whose editor intent carries func blur.
        shadowOf(activity).getNextStartedActivity();
        editor = shadowOf(activity).getNextStartedActivity().getParcelableExtra("next_activity_intent");
        assertEquals("blur", editor.getStringExtra("func"));
    }

    @Test
    public void withTheServerDownTheNoNetworkViewShowsAndBackTwiceExits() throws Exception {
        // No catalogue was loaded, so the no-network view shows, content_flow has no rows and the
        // banner container is hidden.
        MainActivity activity = home(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nonet).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content_flow)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.topview_containner).getVisibility());

        // The first back press is consumed: it only shows the exit_app toast and leaves the
        // activity running, and the second back press finishes it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
