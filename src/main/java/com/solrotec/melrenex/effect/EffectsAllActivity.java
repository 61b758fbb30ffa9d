/*
 * Loads a photo named by the starting intent, shows it in a square preview with a layered effect,
 * and saves the finished picture before opening the share screen. initData starts an asynchronous
 * crop, and its callback reads the effect resource and builds an ordered list of typed steps.
 * Steps before pipIndex are applied to srcBitmap, the step at pipIndex supplies a mask, an overlay
 * and a rect, and later steps are applied to the overlay for the preview. On save, onShareIml
 * rebuilds the overlay from the kept copy overLayBmp, lets the view compose it, applies the last
 * step to the result, saves it as PNG and starts ShareActivity. The step list, pipIndex, srcBitmap
 * and overLayBmp are set up in the crop callback and read again by save and back.
 */
package com.solrotec.melrenex.effect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.miribex.lib.bitmap.BitmapDbUtil;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.nordavia.snappic.activity.SysConfig;
import com.solrotec.melrenex.ShareActivity;
import com.solrotec.melrenex.analytics.FirebaseAnalyticsUtil;
import com.solrotec.melrenex.share.AsyncSaveToSdImplNew;
import com.solrotec.melrenex.share.SaveToSDNew;
import com.solrotec.melrenex.util.PointEventUtil;
import com.melrenex.bestcutout.libads.BaseAdActivity;
import com.melrenex.bestcutout.libads.admob.AdmobBannerViewManager;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nordavia.lib.activity.DMProcessDialogFragment;
import org.nordavia.lib.bitmap.DMAsyncBitmapCropExecute;
import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.bitmap.OnBitmapCropListener;
import org.nordavia.lib.bitmap.output.save.DMSaveDIR;
import org.nordavia.lib.filter.gpu.GPUFilterType;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * onShareIml and onBackPressed can run before the crop callback, while mWBEffectRes and srcBitmap
 * are still null; both check for that.
 */
public class EffectsAllActivity extends BaseAdActivity implements View.OnClickListener {

    private View backView;
    private View saveView;
    /**
     * Stays null until a crop succeeds, because it is read inside the crop callback rather than in
     * initData.
     */
    private WBEffectRes mWBEffectRes;
    private Uri imageUri;

    private EffectsAllView pipView;
    /**
     * Holds the downscaled photo with every step before pipIndex already applied; replaced copies
     * are recycled and onBackPressed recycles the last one.
     */
    private Bitmap srcBitmap;
    private List<EffectTypePathObject> mEffectTypePathObjects;
    private int maxSize, squareWidth;
    /**
     * Index of the step whose type matches the effect resource; earlier steps are baked into
     * srcBitmap, later ones work on the overlay.
     */
    private int pipIndex = 0;
    private GradientProgressView btn_done;
    protected DMProcessDialogFragment dlg;
    /**
     * Can become null when the intent has no "from" extra, so each comparison checks
     * TextUtils.isEmpty first.
     */
    String from = "";
    /**
     * Unprocessed copy of the overlay, so each save restarts the later steps from the same input.
     */
    Bitmap overLayBmp = null;


    private FrameLayout adContainer;
    private boolean adIsShow;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effectall_apply);
        mContext = this;
        initView();
        initData();
    }

    void initView() {
        backView = findViewById(R.id.ly_back);
        backView.setOnClickListener(this);
        saveView = findViewById(meltavik.best.libcamera.R.id.ly_done);
        saveView.setOnClickListener(this);
        pipView = findViewById(R.id.effect_all);
        btn_done = findViewById(meltavik.best.libcamera.R.id.btn_done);
        btn_done.setProgressValue(100);
        int width = DMScreenInfoUtil.screenWidth(EffectsAllActivity.this);
        // Example: if dip2px returns 492 for 164 and 30 for 10 on a 1080x1920 screen, the canvas
        // is 1428 px high and the square is 1080 - 60 = 1020 px wide.
        int cavansHeight = DMScreenInfoUtil.screenHeight(this) - DMScreenInfoUtil.dip2px(this, 164);
        int showWidth = width - DMScreenInfoUtil.dip2px(this, 10) * 2;
        // Centres the square in the canvas height; with the numbers above, (1428 - 1020) / 2 = 204
        // px.
        int topMargin = (cavansHeight - showWidth) / 2;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pipView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        layoutParams.width = showWidth;
        layoutParams.height = showWidth;
        pipView.setLayoutParams(layoutParams);


        //admob

        adContainer = findViewById(meltavik.best.libcamera.R.id.banner_container);

        // Every change in the ad-close data re-runs showBannerViewAd; the observer is bound to
        // this activity's lifecycle.
        AdmobBannerViewManager.getinstance().getAdCloseLiveData().observe(this, aBoolean -> showBannerViewAd());

    }

    private void showBannerViewAd() {

        // A remote flag for this placement can turn the banner off entirely.
        if (!AdmobConstants.isPositive("effectall_ba_as")) {
            return;
        }

        // A container that already holds a view is left alone, so repeated close events do not
        // stack banners.
        if (adContainer.getChildCount() != 0) {
            return;
        }

        adIsShow = AdmobBannerViewManager.getinstance().showAd(adContainer, "main");

        if (!adIsShow) {
            // When no banner is ready yet, the ad-state data is watched and the show is retried on
            // each change; the observer removes itself after the first success.
            AdmobBannerViewManager.getinstance().getAdStateLiveData().observe(EffectsAllActivity.this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    adIsShow = AdmobBannerViewManager.getinstance().showAd(adContainer, "main",false);
                    if (adIsShow) {
                        AdmobBannerViewManager.getinstance().getAdStateLiveData().removeObserver(this);
                    }
                }
            });
        }
    }

    void initData() {
        // Without an intent no crop starts and the preview stays empty.
        if (getIntent() == null) {
            return;
        }
        from = getIntent().getStringExtra("from");
        Intent intent = getIntent();
        // The image Uri comes from the intent data first and falls back to the "uri" extra.
        imageUri = intent.getData();
        if (imageUri == null) {
            imageUri = intent.getParcelableExtra("uri");
        }
        if (imageUri == null) {
            Toast.makeText(EffectsAllActivity.this, "data wrong", Toast.LENGTH_LONG).show();
            finish();
        }
        maxSize = SysConfig.getImageQuality(EffectsAllActivity.this);
        // initPip reads squareWidth, so the crop callback depends on the value assigned below
        // being set before it runs.
        cropBitmapImpl(imageUri);
        int width = DMScreenInfoUtil.screenWidth(getApplicationContext());
        // Caps the square side at 1080: a 720 px screen gives 720, a 1440 px screen gives 1080.
        squareWidth = width < 1080 ? width : 1080;
    }

    private void cropBitmapImpl(Uri mImageUri) {
        DMAsyncBitmapCropExecute.asyncBitmapCrop(this, mImageUri, maxSize, new OnBitmapCropListener() {

            @Override
            public void onBitmapCropFinish(Bitmap bmp) {
                // A null crop result does nothing, leaving the screen without a picture.
                if (bmp != null) {
                    Bitmap bmpTemp = DMBitmapUtil.sampeZoomFromBitmap(bmp, maxSize);
                    // The original is recycled only when the zoom returned a separate, usable
                    // bitmap; if it returned the same object or null, the original stays
                    // unrecycled.
                    if (bmpTemp != bmp && bmpTemp != null && !bmpTemp.isRecycled()) {
                        bmp.recycle();
                    }
                    srcBitmap = bmpTemp;
                    mWBEffectRes = (WBEffectRes) getIntent().getSerializableExtra("data");
                    // Any resource type other than EFFECTS closes the screen.
                    if (mWBEffectRes.getType().equals(PIPBItmapHandleType.EFFECTS)) {
                        pipView.setVisibility(View.VISIBLE);
                        initPip(mWBEffectRes);
                    } else {
                        finish();
                    }
                }
            }

        });
    }

    void initPip(WBEffectRes effectRes) {
        initSrcItem(effectRes);
        WBPIPRes res = new WBPIPRes();
        // An empty step list leaves the preview without a mask or overlay.
        if (mEffectTypePathObjects.size() == 0) {
            return;
        }
        // The step path is a folder that initPipItem expects to hold mask.pj, overlay.pj and
        // config.json.
        String maskPath = mEffectTypePathObjects.get(pipIndex).getPath();
        res = initPipItem(maskPath);
        if (pipView != null && res != null) {
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                pipView.setFilterType(GPUFilterType.NOFILTER);
                int width = srcBitmap.getWidth();
                int height = srcBitmap.getHeight();
                // The rect offsets are in a 612-unit square scaled to squareWidth; a left of 100
                // with squareWidth 1080 gives 100 / 612 * 1080 ≈ 176.5 px.
                float l = res.getL_Offset() / 612f * squareWidth;
                float t = res.getT_Offset() / 612f * squareWidth;
                float r = res.getR_Offset() / 612f * squareWidth;
                float b = res.getB_Offset() / 612f * squareWidth;
                pipView.setMaskRectFromGallery(l, t, r, b, width, height, squareWidth);
                // A resource type that is neither ASSETS nor ONLINE gets the rect but no bitmaps.
                if (effectRes.getResType() == WBEffectResType.ASSETS) {
                    assetsMaskAndFrame(res);
                } else if (effectRes.getResType() == WBEffectResType.ONLINE) {
                    onLineMaskAndFrame(res);
                }
            }
        }
    }

    /**
     * Builds the step list and walks it in order, applying each step to srcBitmap until it reaches
     * the first step whose type equals the resource type; that index becomes pipIndex. With steps
     * [A, EFFECTS, B] only A is applied and pipIndex is 1. If no step matches, every step is
     * applied and pipIndex keeps its old value.
     */
    void initSrcItem(WBEffectRes res) {
        mEffectTypePathObjects = PIPBitmapHandleUtils.generateTypes(EffectsAllActivity.this, res);
        if (mEffectTypePathObjects.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < mEffectTypePathObjects.size(); i++) {
                EffectTypePathObject step = mEffectTypePathObjects.get(i);
                String newType = step.getType();
                String newTypePath = step.getPath();
                if (newType.equals(res.getType())) {
                    pipIndex = i;
                    break;
                } else {
                    Bitmap srcBitmapNew = PIPBitmapHandleUtils.handleType(EffectsAllActivity.this, newType, res.getResType(), srcBitmap, newTypePath);
                    // srcBitmap is swapped only for a distinct, unrecycled result, and the old one
                    // is recycled so one copy is held.
                    if (srcBitmapNew != null && !srcBitmapNew.isRecycled() && srcBitmapNew != srcBitmap) {
                        srcBitmap.recycle();
                        srcBitmap = null;
                        srcBitmap = srcBitmapNew;
                    }
                }
            }
        } catch (Exception ex) {
            // An exception stops the walk partway: srcBitmap keeps the last finished step's output
            // and pipIndex may still be 0.
            ex.printStackTrace();
        }
    }

    /**
     * Loads the mask and overlay from assets, runs every step after pipIndex on the overlay, and
     * hands the source, mask and processed overlay to the view. onLineMaskAndFrame repeats this
     * with file loading, so changes here need the same change there.
     */
    private void assetsMaskAndFrame(WBPIPRes res) {
        Bitmap maskBitmap = BitmapDbUtil.getImageFromAssetsFile(getApplicationContext().getResources(), res.getImgFileName());
        Bitmap framgntBmp = BitmapDbUtil.getImageFromAssetsFile(getApplicationContext().getResources(), res.getOverlay());
        // The copy is taken before any step runs, which is why onShareIml can start again from it.
        overLayBmp = framgntBmp.copy(framgntBmp.getConfig(), true);
        if (pipIndex < mEffectTypePathObjects.size() - 1) {
            for (int i = pipIndex + 1; i < mEffectTypePathObjects.size(); i++) {
                EffectTypePathObject step = mEffectTypePathObjects.get(i);
                String newType = step.getType();
                String newTypePath = step.getPath();
                // The preview runs all later steps, the last one included, on the overlay;
                // onShareIml instead runs the last step on the composed picture.
                Bitmap newframgntBmp = PIPBitmapHandleUtils.handleType(EffectsAllActivity.this, newType, mWBEffectRes.getResType(), framgntBmp, newTypePath);
                if (newframgntBmp != null && !newframgntBmp.isRecycled() && newframgntBmp != framgntBmp) {
                    // Each intermediate overlay is recycled once its successor exists.
                    framgntBmp.recycle();
                    framgntBmp = newframgntBmp;
                }
            }
        }
        pipView.setBitmaps(srcBitmap);
        pipView.changeShape(maskBitmap, framgntBmp);
    }

    /**
     * Same chain as assetsMaskAndFrame, but the mask and overlay are read from storage paths.
     */
    private void onLineMaskAndFrame(WBPIPRes res) {
        Bitmap maskBitmap = DMBitmapUtil.getImageFromSDFile(EffectsAllActivity.this, res.getImgFileName());
        Bitmap framgntBmp = DMBitmapUtil.getImageFromSDFile(EffectsAllActivity.this, res.getOverlay());
        overLayBmp = framgntBmp.copy(framgntBmp.getConfig(), true);
        if (pipIndex < mEffectTypePathObjects.size() - 1) {
            for (int i = pipIndex + 1; i < mEffectTypePathObjects.size(); i++) {
                EffectTypePathObject step = mEffectTypePathObjects.get(i);
                String newType = step.getType();
                String newTypePath = step.getPath();
                Bitmap newframgntBmp = PIPBitmapHandleUtils.handleType(EffectsAllActivity.this, newType, mWBEffectRes.getResType(), framgntBmp, newTypePath);
                if (newframgntBmp != null && !newframgntBmp.isRecycled() && newframgntBmp != framgntBmp) {
                    framgntBmp.recycle();
                    framgntBmp = newframgntBmp;
                }
            }
        }
        pipView.setBitmaps(srcBitmap);
        pipView.changeShape(maskBitmap, framgntBmp);
    }

    /**
     * Returns file names for the mask and overlay plus the rect from config.json, read from assets
     * or from the file system depending on the resource type. It returns null when the config is
     * missing or cannot be read, and initPip then skips the preview.
     */
    public WBPIPRes initPipItem(String rootUrl) {
        WBPIPRes pipItem = new WBPIPRes();
        pipItem.setImgFileName(rootUrl + "/mask.pj");
        pipItem.setOverlay(rootUrl + "/overlay.pj");
        if (mWBEffectRes.getResType() == WBEffectResType.ASSETS) {
            try {
                InputStreamReader inputReader = new InputStreamReader(getAssets().open(rootUrl + "/config.json"), "UTF-8");
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                StringBuilder Result = new StringBuilder();
                // Lines are joined without separators, which JSON parsing tolerates.
                while ((line = bufReader.readLine()) != null) {
                    Result.append(line);
                }
                bufReader.close();
                inputReader.close();
                String configJson = Result.toString();
                JSONObject jsonObject = new JSONObject(configJson);
                JSONArray typeArray = jsonObject.getJSONArray("rect");
                // Only the first entry of "rect" is used, e.g.
                // {"rect":[{"left":100,"top":50,"right":100,"bottom":50}]}.
                JSONObject channel = (JSONObject) typeArray.get(0);
                pipItem.setL_Offset(channel.getInt("left"));
                pipItem.setT_Offset(channel.getInt("top"));
                pipItem.setR_Offset(channel.getInt("right"));
                pipItem.setB_Offset(channel.getInt("bottom"));
                return pipItem;
            } catch (Exception er) {
                // Any failure in the assets branch falls through to the null return.
                er.printStackTrace();
            }
        } else {
            File configJson = new File(rootUrl + "/config.json");
            // A missing config file also yields null.
            if (configJson.exists()) {
                try {
                    FileInputStream is = new FileInputStream(configJson.getAbsolutePath());
                    String funLisrJson = PIPBitmapHandleUtils.getString(is);
                    JSONObject jsonObject = new JSONObject(funLisrJson);
                    JSONArray typeArray = jsonObject.getJSONArray("rect");
                    JSONObject channel = (JSONObject) typeArray.get(0);
                    pipItem.setL_Offset(channel.getInt("left"));
                    pipItem.setT_Offset(channel.getInt("top"));
                    pipItem.setR_Offset(channel.getInt("right"));
                    pipItem.setB_Offset(channel.getInt("bottom"));
                    return pipItem;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Finishes the chain for saving. Types after pipIndex, except the last, are applied in turn
     * starting from overLayBmp, which itself stays unprocessed for the next save. pipView then
     * composes the picture with that overlay, and the last type is
     * applied to the composite. Example: with 5 types and pipIndex 1, types 2 and 3 change the
     * overlay and type 4 changes the composite. Any exception leaves through onBackPressed.
     */
    void onShareIml() {
        try {
            if (mWBEffectRes != null) {
                if (mWBEffectRes.getType().equals(PIPBItmapHandleType.EFFECTS)) {
                    int index = pipIndex + 1;
                    Bitmap overlay = overLayBmp;
                    // When pipIndex is the last or next-to-last step this loop is skipped and the
                    // view composes with the raw overlay copy.
                    if (index < mEffectTypePathObjects.size() - 1) {
                        for (int i = index; i < mEffectTypePathObjects.size() - 1; i++) {
                            EffectTypePathObject step = mEffectTypePathObjects.get(i);
                            String newType = step.getType();
                            String newTypePath = step.getPath();
                            Bitmap newframgntBmp = PIPBitmapHandleUtils.handleType(EffectsAllActivity.this, newType, mWBEffectRes.getResType(), overlay, newTypePath);
                            if (newframgntBmp != null && !newframgntBmp.isRecycled() && newframgntBmp != overlay) {
                                // overLayBmp itself is never recycled here, so a second save
                                // starts from the same unprocessed overlay.
                                if (overlay != overLayBmp) {
                                    overlay.recycle();
                                }
                                overlay = newframgntBmp;
                            }
                        }
                    }
                    Bitmap saveTemp = pipView.saveBitmap(overlay);
                    // If pipIndex is the last index, this last step is the pipIndex step itself
                    // and it is applied to the composite; an empty list makes this get fail, and
                    // the catch closes the screen.
                    EffectTypePathObject lastStep = mEffectTypePathObjects.get(mEffectTypePathObjects.size() - 1);
                    String newType = lastStep.getType();
                    String newTypePath = lastStep.getPath();
                    Bitmap newframgntBmp = PIPBitmapHandleUtils.handleType(EffectsAllActivity.this, newType, mWBEffectRes.getResType(), saveTemp, newTypePath);
                    // The composite is recycled only when the step returned a distinct, usable
                    // bitmap.
                    if (newframgntBmp != null && !newframgntBmp.isRecycled() && newframgntBmp != saveTemp) {
                        saveTemp.recycle();
                        saveTemp = newframgntBmp;
                    }
                    goShareAct(saveTemp);
                } else {
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }
        } catch (Exception e) {
            onBackPressed();
        }
    }

    /**
     * Shows the progress dialog, logs a save event by origin, saves the bitmap as PNG under DCIM
     * and, once it is written, opens ShareActivity with the saved Uri, path and width.
     */
    private void goShareAct(final Bitmap bmp) {
        showProcessDialog();// 进度条

        // "home" logs a template event, "list" logs a filter event, any other origin logs nothing.
        if (!TextUtils.isEmpty(from) && from.equals("home")) {
            PointEventUtil.logTemplate("Templates_save_new");
        } else if (!TextUtils.isEmpty(from) && from.equals("list")) {
            PointEventUtil.logFilter("Templates_save_new");
        }

        SaveToSDNew.saveImage(getApplicationContext(), bmp, DMSaveDIR.DCIM, Bitmap.CompressFormat.PNG, new AsyncSaveToSdImplNew.SaveDoneListener() {

            @Override
            public void onSavingProgress(int progress) {
            }

            @Override
            public void onSavingException(Exception e) {
                dismissLoadingView();
            }

            @Override
            public void onSaveDone(String pathStr, Uri uri) {
                dismissProcessDialog();
                Intent intent = new Intent(EffectsAllActivity.this, ShareActivity.class);
                // The Uri goes over as a string, alongside the file path and the width of the
                // bitmap that was saved.
                intent.putExtra("keyShareBmp", uri.toString());
                intent.putExtra("shareBmpWidth", bmp.getWidth());
                intent.putExtra("keyShareBmpPath", pathStr);

                // Only the two known origins are forwarded; others leave the share screen without
                // a "from" extra.
                if (!TextUtils.isEmpty(from) && from.equals("home")) {
                   intent.putExtra("from","home");
                } else if (!TextUtils.isEmpty(from) && from.equals("list")) {
                    intent.putExtra("from","list");
                }

                startActivity(intent);
                // Zero animation resources turn off the transition to the share screen.
                overridePendingTransition(0, 0);
            }

            private void dismissLoadingView() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ly_back) {
            onBackPressed();
        } else if (id == meltavik.best.libcamera.R.id.ly_done) {
            // The analytics event is sent before the save starts, so it is recorded even when the
            // save fails.
            FirebaseAnalyticsUtil.FirebaseEvent(this, "effect_apply_save");
            onShareIml();
        }
    }

    @Override
    public void onBackPressed() {
        // onShareIml's failure paths land here too, so this is the shared teardown: finish, free
        // the source bitmap, dispose the view.
        if (!isFinishing()) {
            finish();
        }

        // Checking for null and recycled covers a back press before the crop finished or after an
        // earlier teardown.
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        srcBitmap = null;
        pipView.dispose();
        super.onBackPressed();

    }

    public void showProcessDialog() {
        try {
            // A dialog that is still held is removed before a new one is made, so one progress
            // dialog is tracked at a time.
            if (dlg != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (ft != null) {
                    ft.remove(dlg);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                dlg = null;
            }

            if (dlg == null) {
                dlg = new DMProcessDialogFragment();
                dlg.setProcessType(0);
                Bundle bundle = new Bundle();
                bundle.putString("text", "process..");
                dlg.setArguments(bundle);
            }
            // Any exception, such as committing after the activity state was saved, is ignored, so
            // the dialog may simply not appear.
            dlg.show(getSupportFragmentManager(), "process");
        } catch (Exception e) {
        }

    }

    public void dismissProcessDialog() {
        try {
            if (dlg != null) {
                // Dismisses while allowing state loss, then removes the fragment and clears the
                // field so the next showProcessDialog builds a new one.
                dlg.dismissAllowingStateLoss();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (dlg != null && ft != null) {
                    ft.remove(dlg);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                dlg = null;
            }
        } catch (Exception e) {
        }

    }


    /**
     * The app-open and back ad tags for this screen are the same string.
     */
    @Override
    protected String getAppOpenTag() {
        return "effect_all";
    }

    @Override
    protected String getBackAdTag() {
        return "effect_all";
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


}
