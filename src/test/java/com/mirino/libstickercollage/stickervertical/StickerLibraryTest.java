/*
 * Robolectric tests for the sticker library against a local ContentServerRule server.
 * StickerDataWrapper is a singleton that loads the catalogue. StickerStore downloads groups into
 * StickerStore.DIR and a config file, and StickerSortUtil keeps the installed-group order in
 * preferences. Tests drive the library, detail and settings activities and the VerStickerView
 * panel by clicks, touches and results. Because the wrapper and store are shared singletons,
 * loadCatalogue resets them in a fixed order before every test: empty the store, clear the sticker
 * list, then reload and wait for the four groups.
 */
package com.mirino.libstickercollage.stickervertical;

import static com.mirino.libstickercollage.stickervertical.StickerRulesTest.emptyStore;
import static com.mirino.libstickercollage.stickervertical.StickerRulesTest.install;
import static contentserver.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mirino.libstickercollage.R;
import com.mirino.libstickercollage.stickervertical.sticker.StickerDataWrapper;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.sticker.StickerSortUtil;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStore;
import com.mirino.libstickercollage.stickervertical.store.mag.AsyncSourceLoader;
import com.mirino.libstickercollage.stickervertical.ui.MaterialLibraryActivity;
import com.mirino.libstickercollage.stickervertical.ui.MaterialSettingActivity;
import com.mirino.libstickercollage.stickervertical.ui.StickerMaterialDetailActivity;
import com.solrotec.melrenex.cutouteffect.http.AsycHttpJsonRequest;

import contentserver.ContentServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.resource.DMWBImageRes;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;
import org.nordavia.lib.ui.DMHorizontalListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class StickerLibraryTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The singleton outlives each test, so stickers loaded by one test stay visible to the next
     * unless cleared.
     */
    private final StickerDataWrapper data = StickerDataWrapper.getInstance();

    @Before
    public void loadCatalogue() throws Exception {
        // Emptying the store first keeps groups installed by an earlier test from showing as
        // installed. Clearing the list makes the await below wait for a fresh load, rather than
        // passing at once on a stale list.
        emptyStore();
        data.getStickers().clear();
        data.getData(app);
        await(() -> data.getStickers().size() == 4);
    }

    /**
     * Returns null when no group has that name; callers pass the result straight on.
     */
    private StickerGroup group(String name) {
        for (StickerGroup g : data.getStickers()) {
            if (g.getName().equals(name)) return g;
        }
        return null;
    }

    /**
     * Joins the names in list order, such as "[Party, Cats]", so a whole ordering can be checked
     * with one comparison.
     */
    private static String names(List<StickerGroup> groups) {
        List<String> names = new ArrayList<>();
        for (StickerGroup g : groups) names.add(g.getName());
        return names.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void libraryShowsBannersAndSectionsJumpsToANamedSectionOpensAGroupAndPassesItsChoiceBack() throws Exception {
        // With Cats installed, its row shows Apply, while an uninstalled group such as Food shows
        // Free.
        install(group("Cats"));
        // sticker_name asks the list to scroll to that section, checked by the first visible
        // position being past 0. for_result makes the detail screen open for a result that is then
        // passed back.
        Intent intent = new Intent(app, MaterialLibraryActivity.class).putExtra("for_result", true).putExtra("sticker_name", "Life");
        MaterialLibraryActivity activity = Robolectric.buildActivity(MaterialLibraryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.fm_rv);
        // The adapter positions are tied to the layout of the served catalogue, mixing section
        // headers with group rows.
        assertEquals("Fun", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.group_name));
        assertEquals("Apply", text(list.findViewHolderForAdapterPosition(3).itemView, R.id.item_tv_hint));
        assertTrue(((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        View food = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Food", text(food, R.id.sticker_g_name));
        assertEquals("Free", text(food, R.id.item_tv_hint));

        food.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent detail = shadow.getNextStartedActivityForResult().intent;
        assertEquals(StickerMaterialDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("for_result", false));
        StickerGroup chosen = (StickerGroup) detail.getSerializableExtra("sticker");
        assertEquals("Food", chosen.getName());
        // Simulates the detail screen returning the group under "for_result"; the library must
        // forward it with its own result code.
        shadow.receiveResult(detail, StickerMaterialDetailActivity.STICKER_RESULT, new Intent().putExtra("for_result", chosen));
        assertEquals(MaterialLibraryActivity.MATERIAL_LIB_RESULT, shadow.getResultCode());
        assertEquals("Food", ((StickerGroup) shadow.getResultIntent().getSerializableExtra("for_result")).getName());

        // Without extras, the screen shows one banner page per banner group, three here, with the
        // first page fully opaque.
        MaterialLibraryActivity other = Robolectric.setupActivity(MaterialLibraryActivity.class);
        ViewPager banners = other.findViewById(R.id.sticker_view_pager);
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(1f, banners.getChildAt(0).getAlpha(), 0f);
        other.findViewById(R.id.material_setting).performClick();
        assertEquals(MaterialSettingActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        // Going back still sets MATERIAL_LIB_RESULT, but with no data intent.
        other.onBackPressed();
        assertEquals(MaterialLibraryActivity.MATERIAL_LIB_RESULT, shadowOf(other).getResultCode());
        assertNull(shadowOf(other).getResultIntent());

        // This runs last because it empties the shared grouped data. With none left, the screen
        // toasts "Data Error" and shows an empty list.
        data.getStickerWithGroup().clear();
        MaterialLibraryActivity noGroups = Robolectric.setupActivity(MaterialLibraryActivity.class);
        assertEquals("Data Error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) noGroups.findViewById(R.id.fm_rv)).getAdapter().getItemCount());
    }

    @Test
    public void detailDownloadsTheGroupIntoTheStoreAndUseReturnsIt() throws Exception {
        StickerGroup party = group("Party");
        Intent intent = new Intent(app, StickerMaterialDetailActivity.class).putExtra("sticker", party).putExtra("for_result", true);
        StickerMaterialDetailActivity activity = Robolectric.buildActivity(StickerMaterialDetailActivity.class, intent).setup().get();
        View root = activity.findViewById(R.id.ly_root);
        assertEquals("Party", text(root, R.id.tv_sticker_g_name));
        assertEquals(2, ((GridView) activity.findViewById(R.id.gd_sticker)).getAdapter().getCount());
        TextView hint = activity.findViewById(R.id.tv_hint);
        assertEquals("Free", hint.getText().toString());
        // A saved order of only Cats lets the test see the new download placed at the front of
        // that order.
        StickerSortUtil.getInstance().saveSp(app, "[\"Cats\"]");

        hint.performClick();
        ProgressBar progress = activity.findViewById(R.id.material_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The hint switches to Apply when the download completes, by which point progress must
        // read 100.
        await(() -> "Apply".contentEquals(hint.getText()));
        assertEquals(100, progress.getProgress());
        assertTrue(StickerStore.getInstance(app).isStickerExist(party));
        // Party has two stickers, matching the grid count, so two files land in its folder.
        assertEquals(2, new File(StickerStore.DIR + "Party_material").list().length);
        assertTrue(StickerRulesTest.configText().contains("\"Party_material\""));
        assertEquals("[\"Party\",\"Cats\"]", DMPreferencesUtil.get(app, StickerSortUtil.SP_STICKER_STORE, StickerSortUtil.KEY_STICKER_STORE));

        // A second click on an installed group applies it: it sets the result and saves the
        // applied name in preferences.
        hint.performClick();
        assertEquals(StickerMaterialDetailActivity.STICKER_RESULT, shadowOf(activity).getResultCode());
        assertEquals("Party", ((StickerGroup) shadowOf(activity).getResultIntent().getSerializableExtra("for_result")).getName());
        assertEquals("Party", DMPreferencesUtil.get(app, StickerMaterialDetailActivity.SP_SMD, StickerMaterialDetailActivity.KEY_SMD_APPLY));
    }

    @Test
    public void twoGroupsDownloadingAtOnceAreBothSaved() throws Exception {
        final List<String> done = new ArrayList<>();
        StickerStore store = StickerStore.getInstance(app);
        for (final String name : new String[]{"Party", "Food"}) {
            // Both saves run at once. Each config entry must survive, so one save must not
            // overwrite what the other wrote.
            store.save(app, group(name), new StickerStore.StoreCallback() {
                public void down() { done.add(name); }
                public void progress(long cur, long total) { }
                public void error() { done.add("error"); }
            });
        }
        await(() -> done.size() == 2);
        assertTrue(done.contains("Party") && done.contains("Food"));
        assertTrue(store.isStickerExist(group("Party")) && store.isStickerExist(group("Food")));
        assertTrue(StickerRulesTest.configText().contains("\"Party_material\""));
        assertTrue(StickerRulesTest.configText().contains("\"Food_material\""));
    }

    @Test
    public void aFailedDownloadSaysSoAndCanBeTriedAgain() throws Exception {
        StickerGroup party = group("Party");
        String icon = party.getIcon();
        // The server has no file at this path, so the download fails. The original icon is kept so
        // it can be restored for the retry.
        party.setIcon(server.url("/img/none.png"));
        Intent intent = new Intent(app, StickerMaterialDetailActivity.class).putExtra("sticker", party);
        StickerMaterialDetailActivity activity = Robolectric.buildActivity(StickerMaterialDetailActivity.class, intent).setup().get();
        TextView hint = activity.findViewById(R.id.tv_hint);
        hint.performClick();
        // On failure, the hint reads "Data error", a toast appears, and the hint stays clickable
        // so the download can be retried.
        await(() -> "Data error".contentEquals(hint.getText()));
        assertEquals("download error", ShadowToast.getTextOfLatestToast());
        assertTrue(hint.isClickable());

        party.setIcon(icon);
        hint.performClick();
        await(() -> "Apply".contentEquals(hint.getText()));
        assertTrue(StickerStore.getInstance(app).isStickerExist(party));
    }

    @Test
    public void catalogueIsKeptFiveDaysAndServesWhileTheServerIsDown() {
        assertEquals("[Party, Cats, Food]", names(data.getBanners()));
        assertEquals("[Party]", names(data.getRecs()));
        assertEquals(2, data.getStickerWithGroup().size());
        assertEquals("Travel", data.getStickerById("s304").getName());
        // The max age is stored per URL: 5 × 24 × 3600 × 1000 = 432,000,000 ms.
        long maxAge = app.getSharedPreferences("net_api_max_age", Context.MODE_PRIVATE).getLong(StickerDataWrapper.STICKER_NET_URL + "_max_age", -1);
        assertEquals(5 * 24 * 3600 * 1000L, maxAge);
        final int[] told = {0};
        // A second load notifies observers once even though the data is already there. Removing
        // the observers afterwards keeps the lambda from outliving the test.
        data.addObserver((o, arg) -> told[0]++);
        data.getData(app);
        data.deleteObservers();
        assertEquals("each load tells the observers", 1, told[0]);

        // Nothing listens on port 1, so the request fails. The four groups must still appear
        // immediately from the stored catalogue, which is within its five-day age.
        System.setProperty(AsycHttpJsonRequest.CONTENT_SERVER, "http://127.0.0.1:1");
        data.getStickers().clear();
        data.getData(app);
        assertEquals(4, data.getStickers().size());
    }

    @Test
    public void settingsListInstalledGroupsInSavedOrderAndKeepReorderAndDelete() throws Exception {
        install(group("Food"), group("Cats"), group("Party"));
        // Cats is the only name in the saved order and is expected first; the other installed
        // groups follow, and the expected order after the drag shows them as Food, then Party.
        StickerSortUtil.getInstance().saveSp(app, "[\"Cats\"]");
        ActivityController<MaterialSettingActivity> screen = Robolectric.buildActivity(MaterialSettingActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_data);
        await(() -> list.getChildCount() == 3);
        assertEquals("Cats", text(list.getChildAt(0), R.id.material_name));
        View handle = list.getChildAt(0).findViewById(R.id.drag_icon);
        // Drags by the handle: press, then ten moves of 12 px at 20 ms steps, for 120 px in total.
        // The looper idles after each move so the drag can update before the next event, then the
        // finger is released.
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float x = at[0] + 5, y = at[1] + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 12, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 120, 0));
        await(() -> "[\"Food\",\"Party\",\"Cats\"]".equals(DMPreferencesUtil.get(app, StickerSortUtil.SP_STICKER_STORE, StickerSortUtil.KEY_STICKER_STORE)));
        assertEquals("Cats", text(list.getChildAt(2), R.id.material_name));

        CountDownLatch queued = new CountDownLatch(1);
        // This blocking task goes onto the executor before any deletes. The deletes queued after
        // it wait on the latch, so both rows are removed and the screen destroyed before any
        // folder is deleted, proving deletion finishes without the screen.
        StickerStore.SERIAL_EXECUTOR.execute(() -> { try { queued.await(); } catch (InterruptedException e) { } });
        for (String name : new String[]{"Food", "Party"}) {
            // Idling lets the list rebind after the previous delete, so position 0 holds the next
            // group to remove.
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(name, text(row, R.id.material_name));
            row.findViewById(R.id.setting_item_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        }
        screen.pause().stop().destroy();
        queued.countDown();
        await(() -> !new File(StickerStore.DIR + "Food_material").exists() && !new File(StickerStore.DIR + "Party_material").exists());
        // The saved order must drop deleted names, and a fresh settings screen shows only Cats.
        assertEquals("[\"Cats\"]", DMPreferencesUtil.get(app, StickerSortUtil.SP_STICKER_STORE, StickerSortUtil.KEY_STICKER_STORE));
        RecyclerView again = Robolectric.setupActivity(MaterialSettingActivity.class).findViewById(R.id.rv_data);
        await(() -> again.getChildCount() == 1);
        assertEquals("Cats", text(again.getChildAt(0), R.id.material_name));
    }

    @Test
    public void stickerPanelShowsBundledInstalledAndRecommendedGroupsAndHandsOnTheChosenSticker() throws Exception {
        // The panel's strip lists the bundled Dots and Blocks, then installed Cats, then
        // recommended Party.
        install(group("Cats"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        VerStickerView panel = new VerStickerView(activity, (AttributeSet) null);
        activity.setContentView(panel);
        final List<Object> events = new ArrayList<>();
        panel.setOnStickerNewChooseListener(new VerStickerView.OnStickerNewChooseListener() {
            public void onStickerChoose(List<DMWBRes> res) { events.add(res.get(0)); }
            public void onStickerClose() { events.add("close"); }
            public void onRecClick(StickerGroup group) { events.add(group.getName()); }
            public void onStickerMoreToActivity() { events.add("more"); }
        });
        DMHorizontalListView strip = panel.findViewById(R.id.HorizontalListView);
        ViewPager pager = panel.findViewById(R.id.view_pager);
        // The pager's adapter is set only after group data loads in the background.
        await(() -> pager.getAdapter() != null);
        String[] names = {"Dots", "Blocks", "Cats", "Party"};
        assertEquals(4, strip.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((VerStickerImageRes) strip.getAdapter().getItem(i)).getName());
        }
        GridView dots = (GridView) pager.getChildAt(0);
        assertEquals(4, dots.getAdapter().getCount());
        // Choosing a sticker hands the listener a list whose first item is the chosen
        // VerStickerImageRes. Its asset image is then available straight after the load call.
        dots.performItemClick(dots.getChildAt(0), 0, 0);
        VerStickerImageRes sticker = (VerStickerImageRes) events.get(0);
        assertEquals("stickers/dots/1.png", sticker.getImageFileName());
        final Bitmap[] image = {null};
        sticker.getImageBitmap(activity, new DMWBImageRes.OnResImageLoadListener() {
            public void onImageLoadFinish(Bitmap b) { image[0] = b; }
            public void onImageLoadFaile() { }
        });
        assertTrue(image[0] != null);

        strip.performItemClick(strip.getChildAt(2), 2, 2);
        assertEquals(2, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        GridView cats = (GridView) pager.getChildAt(2);
        // Images of an installed group come from its folder in the store, not from assets.
        assertEquals(StickerStore.DIR + "Cats_material/1.png", ((VerStickerImageRes) cats.getAdapter().getItem(0)).getImageFileName());
        View lock = strip.getChildAt(3).findViewById(R.id.img_sticker_lock);
        // Forcing the lock visible first makes the GONE check prove that setImageViewLockGone
        // changed it.
        lock.setVisibility(View.VISIBLE);
        ((VerStickerGroupAdapterNew) strip.getAdapter()).setImageViewLockGone(3);
        assertEquals(View.GONE, lock.getVisibility());
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Download on the recommendation page reports Party, the sure button reports close, and
        // add-more reports more, in that order after the sticker event.
        pager.findViewById(R.id.rec_download).performClick();
        panel.findViewById(R.id.fl_sure).performClick();
        panel.findViewById(R.id.btn_addmore).performClick();
        assertEquals("[Party, close, more]", events.subList(1, 4).toString());

        // Leaving the page and coming back must not create a second recommendation page.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(3, false);
        int recPages = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.rec_download) != null) recPages++;
        }
        assertEquals(1, recPages);
        VerStickerGroupManager groups = new VerStickerGroupManager(app);
        final int[] loads = {0};
        for (int i = 1; i <= 2; i++) {
            // Preparing twice, one callback each time, must still give four pages, so repeated
            // preparation does not add groups again.
            groups.prepareData(() -> loads[0]++);
            final int n = i;
            await(() -> loads[0] == n);
        }
        assertEquals(4, groups.getAllGroupPagesNumber());
    }

    @Test
    public void aRequestAnsweredWithAnErrorStatusFails() throws Exception {
        final List<Object> answers = new ArrayList<>();
        // The server answers a missing path with an error status, which must arrive as fail with
        // an Exception rather than as done with a body.
        new AsyncSourceLoader().asyncNetRequest(server.url("/img/none.png"), new AsyncSourceLoader.NetCallback() {
            public void done(String response) { answers.add(response); }
            public void fail(Exception e) { answers.add(e); }
        });
        await(() -> answers.size() == 1);
        assertTrue(answers.get(0) instanceof Exception);
    }
}
