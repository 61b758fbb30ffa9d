/*
 * Runs the photo editor screen. It loads the photo from the intent, scaled to
 * SysConfig.getImageQuality, into curBitmap, and each bottom bar function then builds a bar view
 * and mounts it through showBar. showBar records the open function and copies curBitmap into
 * baseBitmap. The background, filter and blur bars redraw from baseBitmap, so their choices
 * replace each other instead of stacking, while the crop, sticker and text bars draw onto
 * curBitmap. Only one bar is attached at a time, and closeBar detaches it without touching
 * curBitmap, so the bar's last result stays. Subclasses supply refreshAdData and can override the
 * share, back and ad hooks.
 */
package com.nordavia.snappic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrenex.bestcutout.libads.BaseAdActivity;
import com.mirino.libstickercollage.stickervertical.VerStickerView;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.ui.MaterialLibraryActivity;
import com.mirino.libstickercollage.stickervertical.ui.StickerMaterialDetailActivity;
import com.nordavia.libfuncview.background.BgBarView;
import com.nordavia.libfuncview.background.GradientRes;
import com.nordavia.libfuncview.effect.EffectBarManager;
import com.nordavia.libfuncview.effect.onlinestore.OLSEffectActivity;
import com.nordavia.libfuncview.effect.onlinestore.resource.WBEMaterialRes;
import com.nordavia.libfuncview.setting.adapter.SettingVpTabListAdapter;
import com.nordavia.snappic.manager.BottomBarManager;
import com.nordavia.snappic.widget.BottomBar;
import com.nordavia.snappic.widget.CropBar;
import com.nordavia.stylesnappic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.nordavia.instafilter.GPUFilter;
import org.nordavia.instatextview.textview.DMInstaTextView3;
import org.nordavia.lib.activity.DMProcessDialogFragment;
import org.nordavia.lib.bitmap.DMAsyncBitmapCropExecute;
import org.nordavia.lib.filter.cpu.normal.FastBlurFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImageLookupFilter;
import org.nordavia.lib.resource.DMWBColorRes;
import org.nordavia.lib.resource.DMWBImageRes;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * The photo editor: shows the picked photo (the intent's data or "uri" extra, at most
 * SysConfig.getImageQuality on its longer side) with a bottom bar of functions, each opening its
 * bar: crop, background, sticker, text, filter and blur. Every function changes the picture shown;
 * tapping the open function again, or another one, closes its bar and keeps the change. Extras
 * "func" = "blur", "sticker_home" (a sticker group) and "effect_home_select" (a store filter) open
 * that function at once. Save hands the picture to onShareImpl.
 */
public abstract class SnapPicMain2Activity extends BaseAdActivity {

    /**
     * Request codes for the sticker screens (both detail and library use the same one) and the
     * filter store; onActivityResult tells the results apart by them.
     */
    private static final int REQUEST_STICKER = 21;
    private static final int REQUEST_FILTER_STORE = 22;

    /** The picked photo as loaded. */
    protected Bitmap oriBitmap;
    /**
     * The loading dialog shown while the photo is decoded; showProcessDialog dismisses any earlier
     * one first, so only the latest is held here.
     */
    protected DMProcessDialogFragment dlg;

    /** The picture as edited so far. */
    private Bitmap curBitmap;
    /** What the open background, filter or blur bar works from. */
    private Bitmap baseBitmap;
    private ImageView imageView;
    private FrameLayout root;
    private FrameLayout barContainer;
    /**
     * The bar now attached, to root for crop or to barContainer for the rest; null when no bar is
     * open, which is what onBackPressed checks.
     */
    private View openBar;
    /**
     * BottomBarManager name of the open bar, or null; onFunctionClick compares it to toggle a bar,
     * showBar to decide whether to keep baseBitmap, and applyFilter to drop late results.
     */
    private String openFunc;
    /** The filter bar's item selected last; only its result is shown. */
    private DMWBRes selectedFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_main2);
        root = findViewById(R.id.snap_root);
        imageView = findViewById(R.id.snap_image);
        barContainer = findViewById(R.id.snap_bar_container);
        findViewById(R.id.snap_back).setOnClickListener(v -> onBackImpl());
        // Save does nothing until the photo has loaded and curBitmap is set.
        findViewById(R.id.snap_save).setOnClickListener(v -> {
            if (curBitmap != null) {
                onShareImpl(curBitmap);
            }
        });

        BottomBar bottomBar = findViewById(R.id.snap_bottom_bar);
        // Adds the function entries to the bar in BottomBarManager's order, before refreshAdData
        // can add more.
        for (BottomBarManager.BottomBarEntity entity : new BottomBarManager(this).getEntities()) {
            bottomBar.setData(entity);
        }
        // An entry that carries an ad goes to onBottomBarAdClick; an entry without one is a
        // function and goes to onFunctionClick.
        bottomBar.getBottomRecyclerViewAdapter().setOnRecyclerViewItemClikListener((position, data, imgIcon, tvTitle) -> {
            Object ad = ((BottomBarManager.BottomBarEntity) data).getAd();
            if (ad != null) {
                onBottomBarAdClick(ad);
            } else {
                onFunctionClick(data);
            }
        });
        refreshAdData(bottomBar);

        // The intent's data URI is used first; the "uri" extra is only read when there is none.
        Uri uri = getIntent().getData();
        if (uri == null) {
            uri = getIntent().getParcelableExtra("uri");
        }
        if (uri == null) {
            Toast.makeText(this, R.string.editor_no_photo, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The photo is decoded off the main thread at the configured longest side. Only in the
        // callback are oriBitmap and curBitmap set and the shortcut extras applied, because every
        // bar reads curBitmap.
        showProcessDialog();
        DMAsyncBitmapCropExecute.asyncBitmapCrop(this, uri, SysConfig.getImageQuality(this), bitmap -> {
            dismissProcessDialog();
            // A URI that can't be decoded ends the editor the same way as a missing one.
            if (bitmap == null) {
                Toast.makeText(this, R.string.editor_no_photo, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            oriBitmap = bitmap;
            setPicture(bitmap);
            openFromExtras();
        });
    }

    /**
     * Checks "func" = "blur" first, then a sticker group, then a store filter, and opens only the
     * first one found.
     */
    private void openFromExtras() {
        StickerGroup group = (StickerGroup) getIntent().getSerializableExtra("sticker_home");
        WBEMaterialRes material = (WBEMaterialRes) getIntent().getSerializableExtra("effect_home_select");
        if ("blur".equals(getIntent().getStringExtra("func"))) {
            openFunction(BottomBarManager.BLUR);
        } else if (group != null) {
            openSticker(group);
        } else if (material != null) {
            openFilter(material);
        }
    }

    /**
     * Each edit goes through here, so curBitmap and the shown image stay the same bitmap.
     */
    private void setPicture(Bitmap bitmap) {
        curBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /**
     * A bottom bar function (a BottomBarManager.BottomBarEntity) was tapped.
     */
    protected void onFunctionClick(Object data) {
        // Tapping the open function closes its bar. Another function opens only once a picture is
        // loaded, since each bar works on curBitmap.
        String name = ((BottomBarManager.BottomBarEntity) data).getName();
        if (name.equals(openFunc)) {
            closeBar();
        } else if (curBitmap != null) {
            openFunction(name);
        }
    }

    /**
     * A name that matches no case opens nothing and leaves the current bar as it is.
     */
    private void openFunction(String name) {
        switch (name) {
            case BottomBarManager.CROP:
                openCrop();
                break;
            case BottomBarManager.BG:
                openBackground();
                break;
            case BottomBarManager.STICKER:
                openSticker(null);
                break;
            case BottomBarManager.TEXT:
                openText();
                break;
            case BottomBarManager.FILTER:
                openFilter(null);
                break;
            case BottomBarManager.BLUR:
                openBlur();
                break;
        }
    }

    /**
     * Takes baseBitmap before closeBar clears openFunc, because the check needs the old value. For
     * example, when the filter bar is open and the store returns, openFilter calls this with
     * FILTER, which equals openFunc, so baseBitmap stays the unfiltered picture rather than the
     * filtered result.
     */
    private void showBar(View bar, String func, ViewGroup parent) {
        // A bar opened again over itself (the filter bar back from its store) keeps its base.
        if (!func.equals(openFunc)) {
            baseBitmap = curBitmap;
        }
        closeBar();
        openBar = bar;
        openFunc = func;
        // A bar in root (the crop bar) fills the screen; bars in barContainer take only their own
        // height.
        parent.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                parent == root ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Removes the bar from whichever parent showBar gave it. The picture is left alone, which is
     * how closing keeps the bar's change.
     */
    private void closeBar() {
        if (openBar != null) {
            ((ViewGroup) openBar.getParent()).removeView(openBar);
        }
        openBar = null;
        openFunc = null;
    }

    /** The crop bar covers the screen and works on a copy of the picture in the cache. */
    private void openCrop() {
        // The crop bar reads from a URI, so the picture is written as a lossless PNG to one cache
        // file that is overwritten on each open. If writing fails, the bar does not open.
        File file = new File(getCacheDir(), "snap_crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            curBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Toast.makeText(this, R.string.editor_no_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        CropBar cropBar = new CropBar(this, Uri.fromFile(file));
        cropBar.setOnCropBarClickListner(new CropBar.onCropBarClickListner() {
            @Override
            public void onCancel() {
                closeBar();
            }

            @Override
            public void onOk(Bitmap bmp) {
                // A null crop result leaves the picture as it was, but the bar still closes.
                if (bmp != null) {
                    setPicture(bmp);
                }
                closeBar();
            }

            @Override
            public void onListItemClick(int position, DMWBRes item, boolean isDownloading) {
                // The crop bar applies its ratios itself and does not report them.
            }
        });
        showBar(cropBar, BottomBarManager.CROP, root);
    }

    /** A background makes the picture square, the photo centred on it. */
    private void openBackground() {
        BgBarView bar = new BgBarView(this);
        bar.setItemClickListener(new BgBarView.onBgBarItemClickListener() {
            @Override
            public void onStickerItemClicked(DMWBRes item, int group) {
                // Each choice draws on baseBitmap, so a new background replaces the last one;
                // cancel goes back to baseBitmap itself.
                setPicture(withBackground(baseBitmap, item));
            }

            @Override
            public void onCancelItemClicked() {
                setPicture(baseBitmap);
            }
        });
        showBar(bar, BottomBarManager.BG, barContainer);
    }

    /**
     * Makes a square as wide as src's longer side and fills it by the item's type: a colour, a
     * gradient stretched to the square, or a tiled image (white if the image fails to load). Any
     * other type leaves the square transparent. src is then drawn centred on it.
     */
    private Bitmap withBackground(Bitmap src, DMWBRes item) {
        int side = Math.max(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(out);
        if (item instanceof DMWBColorRes) {
            canvas.drawColor(((DMWBColorRes) item).getColorValue());
        } else if (item instanceof GradientRes) {
            GradientDrawable gradient = ((GradientRes) item).getGradientDrawable();
            gradient.setBounds(0, 0, side, side);
            gradient.draw(canvas);
        } else if (item instanceof DMWBImageRes) {
            ((DMWBImageRes) item).getImageBitmap(this, new DMWBImageRes.OnResImageLoadListener() {
                @Override
                public void onImageLoadFinish(Bitmap tile) {
                    Paint paint = new Paint();
                    paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    canvas.drawPaint(paint);
                }

                @Override
                public void onImageLoadFaile() {
                    canvas.drawColor(Color.WHITE);
                }
            });
        }
        // Centres src. For example, an 800x600 photo gives side 800 and is drawn at (0, 100),
        // leaving 100-pixel bands above and below.
        canvas.drawBitmap(src, (side - src.getWidth()) / 2f, (side - src.getHeight()) / 2f, null);
        return out;
    }

    /** A chosen sticker is put on the middle of the picture, a third of its width wide. */
    private void openSticker(StickerGroup group) {
        // A group passed in (from the intent or a sticker screen) opens the bar on that group.
        VerStickerView bar = group != null ? new VerStickerView(this, group) : new VerStickerView(this, true);
        bar.setOnStickerNewChooseListener(new VerStickerView.OnStickerNewChooseListener() {
            @Override
            public void onStickerChoose(List<DMWBRes> res) {
                for (DMWBRes sticker : res) {
                    ((DMWBImageRes) sticker).getImageBitmap(SnapPicMain2Activity.this, new DMWBImageRes.OnResImageLoadListener() {
                        @Override
                        public void onImageLoadFinish(Bitmap bmp) {
                            // The sticker is a third of the picture's width, keeps its own aspect
                            // ratio (at least 1 pixel high), and is centred. For example, on a
                            // 900x1200 picture a 300x150 sticker gets w 300, h 150, left 300, top
                            // 525.
                            if (bmp != null) {
                                int w = curBitmap.getWidth() / 3;
                                int h = Math.max(1, w * bmp.getHeight() / bmp.getWidth());
                                int left = (curBitmap.getWidth() - w) / 2;
                                int top = (curBitmap.getHeight() - h) / 2;
                                // Draws on a mutable copy, because a Canvas needs a mutable bitmap
                                // and the earlier picture stays unchanged.
                                Bitmap out = curBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                new Canvas(out).drawBitmap(bmp, null, new Rect(left, top, left + w, top + h), null);
                                setPicture(out);
                            }
                        }

                        @Override
                        public void onImageLoadFaile() {
                            Toast.makeText(SnapPicMain2Activity.this, R.string.editor_no_photo, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onStickerClose() {
                closeBar();
            }

            @Override
            public void onRecClick(StickerGroup group) {
                // Both sticker screens are opened with "for_result", and the group chosen there
                // comes back through onActivityResult under REQUEST_STICKER.
                startActivityForResult(new Intent(SnapPicMain2Activity.this, StickerMaterialDetailActivity.class)
                        .putExtra("sticker", group).putExtra("for_result", true), REQUEST_STICKER);
            }

            @Override
            public void onStickerMoreToActivity() {
                startActivityForResult(new Intent(SnapPicMain2Activity.this, MaterialLibraryActivity.class)
                        .putExtra("for_result", true), REQUEST_STICKER);
            }
        });
        showBar(bar, BottomBarManager.STICKER, barContainer);
    }

    /** The text is written across the middle of the picture in the chosen font. */
    private void openText() {
        View bar = LayoutInflater.from(this).inflate(R.layout.view_snap_text_bar, barContainer, false);
        final EditText input = bar.findViewById(R.id.snap_text_input);
        // A one-element array, because the font click lambdas can only capture effectively final
        // locals but must change the choice.
        final Typeface[] chosen = {Typeface.DEFAULT};
        LinearLayout fonts = bar.findViewById(R.id.snap_text_fonts);
        // One sample label per font from DMInstaTextView3's list; tapping one also shows that font
        // in the input.
        for (final Typeface typeface : DMInstaTextView3.getTfList()) {
            TextView font = new TextView(this);
            font.setText(R.string.editor_font_sample);
            font.setTypeface(typeface);
            font.setTextSize(20);
            font.setPadding(24, 8, 24, 8);
            font.setOnClickListener(v -> {
                chosen[0] = typeface;
                input.setTypeface(typeface);
            });
            fonts.addView(font);
        }
        // Text that is blank after trimming closes the bar with no change. Otherwise the size is a
        // tenth of the width, centred on both axes, with a black shadow; a 1000-pixel-wide picture
        // gets size 100 and shadow radius 6.
        bar.findViewById(R.id.snap_text_ok).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                Bitmap out = curBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTypeface(chosen[0]);
                paint.setTextSize(out.getWidth() / 10f);
                paint.setColor(Color.WHITE);
                paint.setShadowLayer(out.getWidth() / 200f + 1, 0, 0, Color.BLACK);
                paint.setTextAlign(Paint.Align.CENTER);
                new Canvas(out).drawText(text, out.getWidth() / 2f, out.getHeight() / 2f, paint);
                setPicture(out);
            }
            closeBar();
        });
        showBar(bar, BottomBarManager.TEXT, barContainer);
    }

    /**
     * The store filters on the device, after "none"; the last item opens the store. select, if
     * given, is applied at once.
     */
    private void openFilter(WBEMaterialRes select) {
        // Position 0 is the "none" item; the rest come from EffectBarManager's first group,
        // including the item named ADD.
        final List<DMWBRes> items = new ArrayList<>();
        DMWBRes none = new DMWBRes();
        none.setName("none");
        none.setShowText(getString(R.string.editor_none));
        items.add(none);
        items.addAll(new EffectBarManager(this).getResGroupList().get(0).getList_res());
        RecyclerView bar = new RecyclerView(this);
        bar.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        bar.setMinimumHeight(DMScreenInfoUtil.dip2px(this, 48));
        final SettingVpTabListAdapter adapter = new SettingVpTabListAdapter(this, items);
        adapter.setItemClickListener((view, position) -> {
            DMWBRes item = items.get(position);
            // The ADD item opens the store and leaves the selection and the picture as they were.
            if (item.getName().equals(EffectBarManager.ADD)) {
                startActivityForResult(new Intent(this, OLSEffectActivity.class), REQUEST_FILTER_STORE);
                return;
            }
            adapter.setSelectPos(position);
            // "none" shows baseBitmap and becomes selectedFilter, so any filter result still
            // pending is dropped.
            if (position == 0) {
                selectedFilter = item;
                setPicture(baseBitmap);
            } else {
                applyFilter((DMWBImageRes) item);
            }
        });
        bar.setAdapter(adapter);
        // The bar is mounted before select is applied, so baseBitmap is set and openFunc is FILTER
        // when applyFilter's result check runs.
        showBar(bar, BottomBarManager.FILTER, barContainer);
        // Looks for select by name among the items after "none", and only among image items, since
        // only those have a lookup file.
        for (int i = 1; select != null && i < items.size(); i++) {
            if (items.get(i).getName().equals(select.getName()) && items.get(i) instanceof DMWBImageRes) {
                adapter.setSelectPos(i);
                applyFilter((DMWBImageRes) items.get(i));
            }
        }
    }

    /** The filter's lookup table is its image file. */
    private void applyFilter(DMWBImageRes filterRes) {
        // The selection is recorded before decoding, so even a file that fails to decode stops an
        // earlier filter's result from showing.
        selectedFilter = filterRes;
        Bitmap table = BitmapFactory.decodeFile(filterRes.getImageFileName());
        if (table == null) {
            return;
        }
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(table);
        // Captures the base. A result is shown only if baseBitmap is still that base, this filter
        // is still selected and the filter bar is still open; otherwise a slow earlier filter
        // could overwrite a later choice or land on another bar.
        final Bitmap base = baseBitmap;
        GPUFilter.asyncFilterForFilter(base, filter, result -> {
            if (base == baseBitmap && filterRes == selectedFilter && BottomBarManager.FILTER.equals(openFunc)) {
                setPicture(result);
            }
        });
    }

    /** The slider's value is the blur radius; 0 is the picture as it was. */
    private void openBlur() {
        SeekBar bar = new SeekBar(this);
        // The radius runs from 0 to 25, and each change blurs baseBitmap afresh rather than the
        // last blurred picture.
        bar.setMax(25);
        bar.setMinimumHeight(DMScreenInfoUtil.dip2px(this, 48));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setPicture(progress == 0 ? baseBitmap : FastBlurFilter.blur(baseBitmap, progress, false));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        showBar(bar, BottomBarManager.BLUR, barContainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data intent is ignored whatever its code.
        if (data == null) {
            return;
        }
        // The sticker screens return the chosen group under the "for_result" key; reopening the
        // sticker bar on it replaces the open sticker bar.
        if (requestCode == REQUEST_STICKER && data.getSerializableExtra("for_result") instanceof StickerGroup) {
            openSticker((StickerGroup) data.getSerializableExtra("for_result"));
        } else if (requestCode == REQUEST_FILTER_STORE && resultCode == OLSEffectActivity.RESULT_SELECT) {
            openFilter((WBEMaterialRes) data.getSerializableExtra("effect_home_select"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background groups may have been changed in the settings screen.
        if (openBar instanceof BgBarView) {
            ((BgBarView) openBar).onResume();
        }
    }

    /**
     * Back closes the open bar, or else leaves the editor.
     */
    @Override
    public void onBackPressed() {
        // Back only closes an open bar; a second back then leaves through onBackImpl.
        if (openBar != null) {
            closeBar();
        } else {
            onBackImpl();
        }
    }

    /**
     * The picture is final: the open bar closes, keeping its change.
     */
    public void onShareImpl(Bitmap result) {
        // The base class only closes the bar; it does not store result.
        closeBar();
    }

    /**
     * Leaves the editor (after the back ad, when one shows).
     */
    public void onBackImpl() {
        // Calls the platform's back directly, skipping this class's onBackPressed, which would
        // only close a bar.
        super.onBackPressed();
    }

    /**
     * The user leaves for a recommendation: the open bar closes, keeping its change.
     */
    protected void onBottomBarAdClick(Object entityAd) {
        closeBar();
    }

    /**
     * May add a recommendation entry to the bottom bar.
     */
    protected abstract void refreshAdData(BottomBar bottomBar);

    /**
     * Removes any earlier dialog first, and adds the new one with commitAllowingStateLoss, so the
     * add doesn't throw if state was already saved.
     */
    public void showProcessDialog() {
        dismissProcessDialog();
        dlg = new DMProcessDialogFragment();
        dlg.setProcessType(0);
        Bundle argument = new Bundle();
        argument.putString("text", getString(R.string.dlg_processing));
        dlg.setArguments(argument);
        getSupportFragmentManager().beginTransaction().add(dlg, "process").commitAllowingStateLoss();
    }

    /**
     * Clears dlg, so a second call or a later showProcessDialog finds nothing to dismiss.
     */
    public void dismissProcessDialog() {
        if (dlg != null) {
            dlg.dismissAllowingStateLoss();
            dlg = null;
        }
    }
}
