/*
 * Robolectric tests of the photo editor, started as SingleActivity, which the helpers accept as a
 * SnapPicMain2Activity. Every test opens the editor on a 40 x 20 red image from MediaImages, waits
 * for it to appear in snap_image, and then uses the bottom bar's functions by index. Bar indexes
 * 0, 1 and 3 open crop, background and text. The tests check the picture bitmap after each step,
 * check the intent handed to ShareActivity on save, and follow the extras that open blur, stickers
 * or a filter directly, including a round trip through the filter store.
 */
package com.nordavia.snappic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static contentserver.ContentServerRule.await;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mirino.libstickercollage.stickervertical.VerStickerView;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;

import com.nordavia.libfuncview.background.BgBarView;
import com.nordavia.libfuncview.effect.onlinestore.OLSEffectActivity;
import com.nordavia.libfuncview.setting.SettingActivity;
import com.nordavia.libfuncview.effect.onlinestore.resource.WBEMaterialRes;
import com.nordavia.snappic.widget.CropBar;
import com.nordavia.stylesnappic.R;
import com.melrenex.bestcutout.libads.RemoteConfigValues;
import com.solrotec.melrenex.MediaImages;
import com.solrotec.melrenex.ShareActivity;
import com.solrotec.melrenex.SingleActivity;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.nordavia.instafilter.GPUFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnapPicMain2ActivityTest {

    static Bitmap picture(SnapPicMain2Activity editor) {
        // Returns null until a drawable is set, which lets open wait for the image to load.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.snap_image)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    static SingleActivity open(Intent intent) throws Exception {
        Uri photo = MediaImages.install(40, 20, 0xffff0000).get(0);
        // The caller's intent gets from=edit, the SingleActivity class and the photo's URI added,
        // so a test passes only the extras it needs.
        SingleActivity editor = Robolectric.buildActivity(SingleActivity.class, intent.putExtra("from", "edit").setClass(RuntimeEnvironment.getApplication(), SingleActivity.class).setData(photo)).setup().get();
        await(() -> picture(editor) != null);
        return editor;
    }

    static void function(SnapPicMain2Activity editor, int index) {
        ViewGroup bar = editor.findViewById(R.id.snap_bottom_bar);
        ((RecyclerView) bar.getChildAt(0)).getChildAt(index).performClick();
        // The function's bar is opened through posted work, so the main looper is run before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void functionsChangeThePictureAndSaveHandsItOn() throws Exception {
        SingleActivity editor = open(new Intent());
        assertEquals(40, picture(editor).getWidth());
        assertEquals(20, picture(editor).getHeight());

        function(editor, 1);
        ViewGroup container = editor.findViewById(R.id.snap_bar_container);
        BgBarView bg = (BgBarView) container.getChildAt(0);
        ViewGroup page = (ViewGroup) ((ViewGroup) bg.findViewById(R.id.viewpager_1)).getChildAt(0);
        page.getChildAt(1).performClick();
        // The second background item makes the 40 x 20 picture 40 high, as tall as it is wide.
        assertEquals(40, picture(editor).getHeight());

        function(editor, 0);
        ViewGroup root = editor.findViewById(R.id.snap_root);
        // The crop bar is added as the last child of the root view.
        CropBar crop = (CropBar) root.getChildAt(root.getChildCount() - 1);
        // The ruler's right end (value 18) turns the photo by 45 degrees.
        crop.findViewById(R.id.hor_scrollview).scrollTo(DMScreenInfoUtil.dip2px(editor, 20) * 18, 0);
        assertEquals(45f, ((UCropView) crop.findViewById(R.id.ucv_content)).getCropImageView().getCurrentAngle(), 0.5f);
        RecyclerView ratios = crop.findViewById(R.id.recyclerview_ratio);
        ratios.getChildAt(2).performClick();
        crop.findViewById(R.id.ly_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The third ratio item makes the width about 0.618 of the height once confirmed, within a
        // tolerance of 0.1.
        assertEquals(0.618f, picture(editor).getWidth() / (float) picture(editor).getHeight(), 0.1f);

        function(editor, 3);
        Bitmap before = picture(editor);
        ((EditText) editor.findViewById(R.id.snap_text_input)).setText("Hello");
        editor.findViewById(R.id.snap_text_ok).performClick();
        // Text is drawn into a new bitmap of the same width.
        assertNotSame(before, picture(editor));
        assertEquals(before.getWidth(), picture(editor).getWidth());

        Bitmap result = picture(editor);
        editor.findViewById(R.id.snap_save).performClick();
        // Saving finishes in the background; the wait ends when the share screen has been started.
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("keyShareBmpPath"));
        // The image is saved in the public DCIM folder, and the share intent carries its path, its
        // file URI and its width; its height is checked by decoding the saved file.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved.getParentFile());
        assertEquals(Uri.fromFile(saved).toString(), share.getStringExtra("keyShareBmp"));
        assertEquals(result.getWidth(), share.getIntExtra("shareBmpWidth", 0));
        assertEquals(result.getHeight(), BitmapFactory.decodeFile(saved.getPath()).getHeight());
        assertEquals("edit", share.getStringExtra("from"));
    }

    @Test
    public void extrasOpenBlurStickerOrStoreFilter() throws Exception {
        SingleActivity editor = open(new Intent().putExtra("func", "blur"));
        Bitmap photo = picture(editor);
        SeekBar blur = (SeekBar) ((ViewGroup) editor.findViewById(R.id.snap_bar_container)).getChildAt(0);
        blur.setProgress(4);
        // Any blur above zero gives a new bitmap of the same width.
        assertNotSame(photo, picture(editor));
        assertEquals(photo.getWidth(), picture(editor).getWidth());
        blur.setProgress(0);
        // Progress 0 shows the very same original bitmap object again.
        assertSame(photo, picture(editor));

        StickerGroup group = new StickerGroup();
        group.setName("Blocks");
        editor = open(new Intent().putExtra("sticker_home", group));
        VerStickerView stickers = (VerStickerView) ((ViewGroup) editor.findViewById(R.id.snap_bar_container)).getChildAt(0);
        // Waits until the sticker pager exists and has moved past its first page to the requested
        // group.
        await(() -> stickers.findViewById(com.mirino.libstickercollage.R.id.view_pager) instanceof ViewPager
                && ((ViewPager) stickers.findViewById(com.mirino.libstickercollage.R.id.view_pager)).getCurrentItem() > 0);
        ViewPager pages = stickers.findViewById(com.mirino.libstickercollage.R.id.view_pager);
        GridView grid = (GridView) pages.getChildAt(pages.getChildCount() - 1);
        shadowOf(grid).performItemClick(0);
        // In the middle, a third of the 40 x 20 photo wide.
        assertTrue(shadowOf(picture(editor)).getDescription().endsWith("at (13,3) with height=13 and width=13"));

        File lut = new File(RuntimeEnvironment.getApplication().getFilesDir(), "filter/Warm_data/effect.png");
        lut.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(lut)) {
            // An 8 x 8 PNG is written as the lookup image Warm's folder needs.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WBEMaterialRes warm = new WBEMaterialRes("f401", "Warm", lut.getParent(), "", "");
        SingleActivity filtered = open(new Intent().putExtra("effect_home_select", warm));
        Bitmap loaded = filtered.oriBitmap;
        // The filter from the extra is applied in the background, so the wait is for the picture
        // to stop being oriBitmap.
        await(() -> picture(filtered) != loaded);
        assertEquals(loaded.getHeight(), picture(filtered).getHeight());

        // The filter bar's last item is the store; the filter it returns is applied.
        RecyclerView bar = (RecyclerView) ((ViewGroup) filtered.findViewById(R.id.snap_bar_container)).getChildAt(0);
        bar.getChildAt(2).performClick();
        // The store is started for a result; receiveResult below delivers code 113 as the store
        // does when a filter is chosen.
        Intent store = shadowOf(filtered).getNextStartedActivityForResult().intent;
        assertEquals(OLSEffectActivity.class.getName(), store.getComponent().getClassName());
        Bitmap once = picture(filtered);
        shadowOf(filtered).receiveResult(store, 113, new Intent().putExtra("effect_home_select", warm));
        await(() -> picture(filtered) != once);
        // Back from the store, Warm and at once None: None shows the photo (the bar kept its base),
        // and Warm's late result is not shown.
        RecyclerView again = (RecyclerView) ((ViewGroup) filtered.findViewById(R.id.snap_bar_container)).getChildAt(0);
        again.getChildAt(1).performClick();
        // Lays the bar out again within its current bounds after the first click, so that
        // getChildAt(0) refers to a laid-out first row when it is clicked.
        again.measure(View.MeasureSpec.makeMeasureSpec(again.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(again.getHeight(), View.MeasureSpec.EXACTLY));
        again.layout(again.getLeft(), again.getTop(), again.getRight(), again.getBottom());
        again.getChildAt(0).performClick();
        boolean[] after = {false};
        // An empty GPUImageFilter run on the photo is awaited, giving Warm's filtering, started
        // just before, time to call back before the picture is checked.
        GPUFilter.asyncFilterForFilter(loaded, new GPUImageFilter(), result -> after[0] = true);
        await(() -> after[0]);
        assertSame(loaded, picture(filtered));
    }

    @Test
    public void backOrTheSameFunctionClosesTheBarAndNoneUndoesTheBackground() throws Exception {
        SingleActivity editor = open(new Intent());
        Bitmap photo = picture(editor);
        ViewGroup container = editor.findViewById(R.id.snap_bar_container);
        function(editor, 3);
        function(editor, 3);
        assertEquals(0, container.getChildCount());

        function(editor, 1);
        ViewGroup page = (ViewGroup) ((ViewGroup) container.findViewById(R.id.viewpager_1)).getChildAt(0);
        page.getChildAt(0).performClick();
        assertEquals(40, picture(editor).getHeight());
        container.findViewById(R.id.ly_cancel).performClick();
        assertSame(photo, picture(editor));
        // After the three groups, the strip's last item opens the resource settings.
        ((RecyclerView) container.findViewById(R.id.recyclerview_1)).getChildAt(3).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        RemoteConfigValues.set("adshow_js", "{\"back_main_int_as\":\"0\"}");
        editor.onBackPressed();
        assertEquals(0, container.getChildCount());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        SingleActivity none = Robolectric.buildActivity(SingleActivity.class).setup().get();
        assertTrue(none.isFinishing());
    }
}
