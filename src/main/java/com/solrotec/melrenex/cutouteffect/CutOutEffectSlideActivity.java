/*
 * Shows five cut-out effects as a swipeable card stack and lets the user apply the current one.
 * onCreate builds effectList from CutoutEffectLibData and the list_pos extra, placing the tapped
 * effect last, and then sizes the card area. initData wires the overlay layout manager, the
 * adapter and CardCallback, which all share effectList, and selects the last card. mCutEffectRes
 * holds the current card, and each selection refreshes the name, the description, the apply or
 * download button and a blurred background made from the card image. The button either opens the
 * photo-picking flow at once or saves the effect first behind a progress overlay, and
 * isDownloading plus the overlay's visibility coordinate the back button, the back key and the
 * save callbacks.
 */
package com.solrotec.melrenex.cutouteffect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.photoeditor.photoeffect.filter.stickers.gallery.view.GalleryActivity;
import com.solrotec.melrenex.card.CardCallback;
import com.solrotec.melrenex.card.CardConfig;
import com.solrotec.melrenex.card.OverLayCardLayoutManager;
import com.solrotec.melrenex.cutouteffect.cutout.ManualAdjustMaskActivity;
import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;
import com.solrotec.melrenex.util.UmengPointUtils;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.filter.cpu.normal.FastBlurFilter;
import org.nordavia.lib.share.DMShareOtherApp;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class CutOutEffectSlideActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView bg_blur;
    private View ivBack;
    private View ivSave;

    private RecyclerView ry_content;


    /**
     * Holds either five entries or none, in which case the activity finishes; the same list object
     * is handed to the adapter and to CardCallback, so it must not be replaced after initData.
     */
    List<CutEffectRes> effectList = new ArrayList<>();
    ItemTouchHelper itemTouchHelper;

    /**
     * Blurred background currently shown; it is recycled before a new one is assigned, so this
     * field holds at most one live blurred bitmap.
     */
    private Bitmap blurBg;

    private TextView item_name;
    private TextView item_descrip;
    private TextView item_apply;
    /**
     * Card currently selected: set to the last entry in initData, then by onItemSelect, and read
     * by the apply button and the save callbacks.
     */
    private CutEffectRes mCutEffectRes;
    /**
     * True from the start of a save until down, error or a back press hides the overlay; while
     * true, further apply taps are ignored.
     */
    private boolean isDownloading = false;
    private View downloadContainer;
    private TextView downloadProgress;
    private ImageView downloadGIf;
    private CutOutSlideAdapter mAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cutoutslide);
        Intent intent = getIntent();
        if(intent == null) {finish();}

        List<CutEffectRes> orgList = CutoutEffectLibData.getInstance().getEffects();
        int in = 0;
        try {
            in = intent.getIntExtra("list_pos", 0);
            // Each branch puts the tapped item at index 4 and fills the rest with its neighbours,
            // wrapping at the list ends. For example, in = 5 in a list of 10 gives 6, 7, 3, 4, 5;
            // in = 0 gives 1, 2, 3, 4, 0; in = size - 2 gives size - 1, size - 5, size - 4, size -
            // 3, size - 2.
            if(in == orgList.size() - 1){
                effectList.add(0, orgList.get(orgList.size() - 5));
                effectList.add(1, orgList.get(orgList.size() - 4));
                effectList.add(2, orgList.get(orgList.size() - 3));
                effectList.add(3, orgList.get(orgList.size() - 2));
                effectList.add(4, orgList.get(orgList.size() - 1));
            }else if(in == orgList.size() - 2){
                effectList.add(0, orgList.get(orgList.size() - 1));
                effectList.add(1, orgList.get(orgList.size() - 5));
                effectList.add(2, orgList.get(orgList.size() - 4));
                effectList.add(3, orgList.get(orgList.size() - 3));
                effectList.add(4, orgList.get(orgList.size() - 2));
            }else if(in == 0){
                effectList.add(0, orgList.get(1));
                effectList.add(1, orgList.get(2));
                effectList.add(2, orgList.get(3));
                effectList.add(3, orgList.get(4));
                effectList.add(4, orgList.get(0));
            }else if(in == 1){
                effectList.add(0, orgList.get(2));
                effectList.add(1, orgList.get(3));
                effectList.add(2, orgList.get(4));
                effectList.add(3, orgList.get(0));
                effectList.add(4, orgList.get(1));
            }else{
                effectList.add(0, orgList.get(in + 1));
                effectList.add(1, orgList.get(in + 2));
                effectList.add(2, orgList.get(in - 2));
                effectList.add(3, orgList.get(in - 1));
                effectList.add(4, orgList.get(in));
            }

        }catch (Exception e){
            // Fewer than 5 effects makes a get above throw, and this fallback cycles through what
            // exists, counting back from the tapped item so that it comes last. For example, 3
            // effects and in = 0 give 2, 0, 1, 2, 0. A null or empty orgList leaves effectList
            // empty.
            if(orgList != null && orgList.size() > 0){
                // Clearing is needed because a branch above may add some items before one get
                // throws, e.g. 3 effects and in = 0 add items 1 and 2 before get(3) fails.
                effectList.clear();
                for (int i = 0; i < 5; i++) {
                    effectList.add(0, orgList.get((in + orgList.size() * 5 - i) % orgList.size()));
                }
            }
        }
        // With no effects the screen finishes at once, and returning here also keeps initData from
        // calling effectList.get(size - 1) on an empty list.
        if(effectList == null || effectList.size() <=0){
            finish();
            return;
        }

        bg_blur = (ImageView)findViewById(R.id.bg_blur);
        ivBack = findViewById(R.id.ivBack);
        ivSave = findViewById(R.id.ivSave);
        ivBack.setOnClickListener(this);
        ivSave.setOnClickListener(this);

        ry_content = (RecyclerView)findViewById(R.id.ry_content);
        // Makes the card area a square as wide as the screen.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)ry_content.getLayoutParams();
        lp.width = DMScreenInfoUtil.screenWidth(this);
        lp.height = lp.width;
        ry_content.setLayoutParams(lp);
        item_name = (TextView) findViewById(meltavik.best.libcamera.R.id.item_name);
        item_descrip = (TextView) findViewById(R.id.item_descrip);
        item_apply = (TextView) findViewById(R.id.item_apply);

        downloadContainer = findViewById(R.id.d_show_load);
        downloadGIf = (ImageView) findViewById(R.id.d_show_load_gif);

        Glide.with(this).load(R.drawable.gif_download_icon).into(downloadGIf);
        downloadProgress = (TextView) findViewById(R.id.d_show_load_progress);
        // The listener does nothing, but it makes the overlay clickable, so taps on it are
        // consumed instead of reaching the cards and buttons beneath while a save runs.
        downloadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        // initData must run after the views above are looked up, because its listener and its
        // initial selection write to item_name, item_descrip and bg_blur; it also sets
        // mCutEffectRes, which the button setup below reads.
        initData();
        if(mCutEffectRes != null) {
            // The apply look is chosen when isContentExits reports the content present, and the
            // download look otherwise; onClick checks the same condition again when tapped.
            if (mCutEffectRes.isContentExits(this)) {
                item_apply.setBackgroundResource(R.drawable.btn_cutout_apply);
            } else {
                item_apply.setBackgroundResource(R.drawable.btn_cutout_download);
            }
            item_apply.setOnClickListener(this);
        }
        UmengPointUtils.sendPastePageShow(this, "slide_show");
    }
    /**
     * Builds the card stack and selects its last card. CardConfig.initConfig runs before
     * CardCallback is built, and the callback receives ry_content, mAdapter and effectList,
     * reporting each newly current card through onItemSelect.
     */
    protected void initData() {

        ry_content.setLayoutManager(new OverLayCardLayoutManager());
        mAdapter = new CutOutSlideAdapter(this, effectList);
        ry_content.setAdapter(mAdapter);

        CardConfig.initConfig(this);
        ItemTouchHelper.Callback callback = new CardCallback(ry_content, mAdapter, effectList);
        ((CardCallback)callback).setOnItemChange(new CardCallback.OnItemChange(){

            @Override
            public void onItemSelect(CutEffectRes cur) {

                // Replaces the selection, resets the button look for the new card and reloads the
                // blurred background and labels.
                mCutEffectRes = cur;
                if(mCutEffectRes != null) {
                    if (mCutEffectRes.isContentExits(CutOutEffectSlideActivity.this)) {
                        item_apply.setBackgroundResource(R.drawable.btn_cutout_apply);
                    } else {
                        item_apply.setBackgroundResource(R.drawable.btn_cutout_download);
                    }
                    item_apply.setOnClickListener(CutOutEffectSlideActivity.this);
                }
                // The image is requested at 300x300 so the blur works on a small bitmap, and
                // DiskCacheStrategy.ALL lets a repeated load of the same card come from the disk
                // cache.
                Glide.with(CutOutEffectSlideActivity.this).asBitmap().load(mCutEffectRes.getImgUrl())
                        .apply( new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 300))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if(resource == null) return;
                                // The old blurred bitmap is recycled before the new resource is
                                // blurred with radius 30, keeping only one of them in blurBg.
                                if(blurBg != null && !blurBg.isRecycled()) {
                                    blurBg.recycle();
                                    blurBg = null;
                                }
                                blurBg = FastBlurFilter.blur(resource, 30, false);
                                if(blurBg != null && !blurBg.isRecycled()) {
                                    bg_blur.setImageBitmap(blurBg);
                                }
                            }
                        });
                item_name.setText("@ "+mCutEffectRes.getResName());
                item_descrip.setText(mCutEffectRes.getDesc());

            }
        });
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(ry_content);



        // The starting card is the last entry, which onCreate made the item tapped on the previous
        // screen; its background and labels are filled here directly, repeating what onItemSelect
        // does.
        mCutEffectRes = effectList.get(effectList.size() - 1);
        Glide.with(this).asBitmap().load(mCutEffectRes.getImgUrl())
                .apply( new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 300))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if(resource == null) return;
                        if(blurBg != null && !blurBg.isRecycled()) {
                            blurBg.recycle();
                            blurBg = null;
                        }
                        blurBg = FastBlurFilter.blur(resource, 30, false);
                        if(blurBg != null && !blurBg.isRecycled()) {
                            bg_blur.setImageBitmap(blurBg);
                        }
                    }
                });
        item_name.setText("@ "+mCutEffectRes.getResName());
        item_descrip.setText(mCutEffectRes.getDesc());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack: {
                // While the download overlay is showing, back only hides it and clears
                // isDownloading. Nothing here cancels the save started from item_apply; when it
                // ends it only updates the button.
                if(downloadContainer != null && downloadContainer.getVisibility() == View.VISIBLE){
                    downloadContainer.setVisibility(View.GONE);
                    isDownloading = false;
                    if(downloadGIf != null) {
                        downloadGIf.setImageDrawable(null);
                    }
                }else {
                    // With the overlay hidden, ivBack leaves the screen the same way the back key
                    // does.
                    onBackPressed();
                }
                break;
            }
            case R.id.ivSave: {
                // Shares the app using its name string and the share_app_describe text.
                DMShareOtherApp.toOtherApp(this, null, getResources().getString(meltavik.best.libcamera.R.string.app_name), getResources().getString(R.string.share_app_describe));
                break;
            }
            case R.id.item_apply:{

                // The !isDownloading check stops a second tap from starting another save while one
                // is pending.
                if(mCutEffectRes != null && !isDownloading){
                    if(mCutEffectRes.isContentExits(this)) {
                        try {
                            // Any exception from the analytics call is swallowed, so it cannot
                            // stop the apply flow.
                            UmengPointUtils.sendPasteApply(this, mCutEffectRes.getResName());
                        }catch (Exception e){
                        }
                        toManualAdjustMaskActivity();
                    }else{
                        isDownloading = true;
                        //show dialog
                        if(downloadContainer != null){
                            downloadContainer.setVisibility(View.VISIBLE);
                        }
                        if(downloadGIf != null){
                            Glide.with(this).load(R.drawable.gif_download_icon).into(downloadGIf);
                        }
                        try {
                            UmengPointUtils.sendPasteDownload(this, mCutEffectRes.getResName());
                        }catch (Exception e){
                        }
                        // saving pins the card whose content is being saved, so the callbacks can
                        // tell whether another card has become current in the meantime.
                        final CutEffectRes saving = mCutEffectRes;
                        mCutEffectRes.save(this, new CutEffectRes.StoreCallback() {
                            @Override
                            public void down() {
                                // After a successful save, the button switches to "apply" and the
                                // user goes straight on to picking a photo, unless back closed the
                                // overlay or another card is shown by then.
                                if(item_apply != null && saving == mCutEffectRes)
                                {
                                    item_apply.setBackgroundResource(R.drawable.btn_cutout_apply);
                                }
                                if(!isDownloading || saving != mCutEffectRes) return;
                                //hide dialog
                                if(downloadContainer != null){
                                    downloadContainer.setVisibility(View.GONE);
                                }
                                if(downloadGIf != null) {
                                    downloadGIf.setImageDrawable(null);
                                }
                                isDownloading = false;
                                toManualAdjustMaskActivity();
                            }
                            @Override
                            public void error() {
                                // A failed save only closes the overlay, and only when it still
                                // belongs to this card and was not already dismissed with back;
                                // the button keeps its download look.
                                if(!isDownloading || saving != mCutEffectRes) return;
                                if(downloadContainer != null){
                                    downloadContainer.setVisibility(View.GONE);
                                }
                                if(downloadGIf != null) {
                                    downloadGIf.setImageDrawable(null);
                                }
                                isDownloading = false;
                            }
                            @Override
                            public void progress(long finished, long total) {
                                try{
                                    if(downloadProgress != null) {
                                        // The percentage is truncated to an int, e.g. 512 finished
                                        // of 2048 total gives (int) 25.0 = 25.
                                        downloadProgress.setText("Downloaded:" + (int) ((float) finished / total * 100) + " %");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }
            }
        }

    }
    /**
     * Starts the gallery limited to one photo with the people tip flag set, passing a
     * ManualAdjustMaskActivity intent that carries mCutEffectRes as next_activity_intent.
     * mCutEffectRes is read at call time; the save callback calls this only after checking that it
     * still equals saving.
     */
    private void toManualAdjustMaskActivity(){
        Intent _manualAdjustMaskActivity = new Intent(this, ManualAdjustMaskActivity.class);
        _manualAdjustMaskActivity.putExtra("effect_res", mCutEffectRes);

        //gallery activity
        Intent _galleryIntent = new Intent(this, GalleryActivity.class);
        _galleryIntent.putExtra("max_select_pic_number_key", 1);
        _galleryIntent.putExtra("show_people_tip_key", true);
        _galleryIntent.putExtra("next_activity_intent", _manualAdjustMaskActivity);
        startActivity(_galleryIntent);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key mirrors ivBack: while the overlay is showing it only hides the
        // overlay and clears isDownloading, and returning true keeps the activity open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(downloadContainer != null && downloadContainer.getVisibility() == View.VISIBLE){
                downloadContainer.setVisibility(View.GONE);
                isDownloading = false;
                if(downloadGIf != null) {
                    downloadGIf.setImageDrawable(null);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
