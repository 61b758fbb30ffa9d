/*
 * Shows one photo effect on an image picked from the intent and saves the result. The image is
 * cropped first, and the effect resource's type decides which of three views gets shown: a sketch
 * filter drawn into an ImageView, a mask-and-frame composite in EffectPIPView, or a video preview
 * whose GPU filter carries the bitmap. srcBitmap is the shared working image. Each stage swaps in
 * a new bitmap and recycles the old one when the two differ. initSrcItem fills
 * mEffectTypePathObjects and pipIndex, and the PIP and video setup read them afterwards. Tapping
 * done saves a PNG or records an MP4, then opens ShareActivity.
 */
package com.solrotec.melrenex.effect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.miribex.lib.bitmap.BitmapDbUtil;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.nordavia.snappic.activity.SysConfig;
import com.nordavia.snappic.widget.CropBar;
import com.solrotec.melrenex.ShareActivity;
import com.solrotec.melrenex.analytics.FirebaseAnalyticsUtil;
import com.solrotec.melrenex.share.AsyncSaveToSdImplNew;
import com.solrotec.melrenex.share.SaveToSDNew;
import com.solrotec.melrenex.sketch.filter.GPUImageSketchFilter;
import com.solrotec.melrenex.util.PointEventUtil;
import com.solrotec.melrenex.video_effect.filter.GPUImageVideoEffectFilter;
import com.solrotec.melrenex.video_effect.helper.GPUVideoRecorder;
import com.solrotec.melrenex.video_effect.render.MovieRenderer;
import com.solrotec.melrenex.video_effect.ui.EffectVideoView;
import com.solrotec.melrenex.video_effect.utils.ResizeImageUtil;
import com.melrenex.bestcutout.libads.BaseAdActivity;
import com.melrenex.bestcutout.libads.admob.AdmobBannerViewManager;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nordavia.instafilter.GPUFilter;
import org.nordavia.lib.activity.DMProcessDialogFragment;
import org.nordavia.lib.bitmap.DMAsyncBitmapCropExecute;
import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.bitmap.OnBitmapCropListener;
import org.nordavia.lib.bitmap.output.save.DMSaveDIR;
import org.nordavia.lib.filter.gpu.GPUFilterType;
import org.nordavia.lib.filter.listener.OnPostFilteredListener;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * Registers itself as the click listener for the back and done areas, so both taps arrive in
 * onClick.
 */
public class EffectApplyActivity extends BaseAdActivity implements View.OnClickListener {


    private Context mContext;


    /**
     * Comes from the intent's data first, then from the "uri" parcelable extra. If both are
     * missing, initData finishes the activity.
     */
    private Uri imageUri = null;

    private View backView;
    private View saveView;
    /**
     * Only one of sketchView, pipView and mVideoPreview is made visible, according to the effect
     * type.
     */
    private ImageView sketchView;
    private EffectVideoView mVideoPreview;
    private GradientProgressView btn_done;
    private EffectPIPView pipView;
    /**
     * The working image. The crop, the type steps, the sketch filter and the save code all read
     * and replace it. A replaced bitmap is recycled only when the new one is a distinct, live
     * object.
     */
    private Bitmap srcBitmap;
    private WBEffectRes mWBEffectRes;
    /**
     * Built from the effect resource by initSrcItem. Entries before pipIndex are applied to
     * srcBitmap, and entries after it are applied to the PIP frame bitmap.
     */
    private List<EffectTypePathObject> mEffectTypePathObjects;
    private int pipIndex = 0;

    private String mVideoPath;
    /**
     * Screen width capped at 1080. initPip uses it to scale config offsets, which are stored on a
     * 612-unit square.
     */
    private int squareWidth;
    /**
     * Image quality limit from SysConfig. It is passed to the crop and then to the zoom of the
     * cropped bitmap.
     */
    private int maxSize;
    /**
     * Holds "home", "list" or null. It picks the analytics event on save and is forwarded to
     * ShareActivity.
     */
    String from = "";

    private FrameLayout adContainer;
    /**
     * Records whether the banner has been placed yet. The retry observer in showBannerViewAd
     * updates it.
     */
    private boolean adIsShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_apply);
        mContext = this;
        // initView must run before initData, because the crop callbacks started there change the
        // visibility of views found here.
        initView();
        initData();
    }

    void initView() {
        backView = findViewById(R.id.ly_back);
        backView.setOnClickListener(this);
        saveView = findViewById(meltavik.best.libcamera.R.id.ly_done);
        saveView.setOnClickListener(this);
        sketchView = (ImageView) findViewById(R.id.effect_sketch);
        pipView = (EffectPIPView) findViewById(R.id.effect_pip);
        mVideoPreview = (EffectVideoView) findViewById(R.id.effect_video);
        btn_done = (GradientProgressView) findViewById(meltavik.best.libcamera.R.id.btn_done);
        // The done button shows full progress at rest. Only saveVideo sets it back to 0 and drives
        // it upward.
        btn_done.setProgressValue(100);

        // Sizes a square preview with 10dp side padding, centred vertically in the space left
        // after 164dp of toolbars. For example, at 1080x1920 and density 3: padding is 30, toolbar
        // is 492, actualWidth is 1020, and paddingTop is (1920-492-1020)/2 = 204.
        int screenWidth = DMScreenInfoUtil.screenWidth(this);
        int screenHeight = DMScreenInfoUtil.screenHeight(this);
        int padding = DMScreenInfoUtil.dip2px(this, 10.0f);
        int toolbarHeight = DMScreenInfoUtil.dip2px(this, 164.0f);
        int actualWidth = screenWidth - padding * 2;
        int paddingTop = (screenHeight - toolbarHeight - actualWidth) / 2;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pipView.getLayoutParams();
        lp.topMargin = paddingTop;
        lp.width = actualWidth;
        lp.height = actualWidth;
        pipView.setLayoutParams(lp);

        // The video preview gets the same square, so either view lands in the same spot.
        FrameLayout.LayoutParams vp = (FrameLayout.LayoutParams) mVideoPreview.getLayoutParams();
        vp.topMargin = paddingTop;
        vp.width = actualWidth;
        vp.height = actualWidth;
        mVideoPreview.setLayoutParams(vp);

        adContainer = (FrameLayout) findViewById(meltavik.best.libcamera.R.id.banner_container);

        // Each change of the ad-close live data tries again to place the banner. Observing with
        // this activity ties the observer to the activity's lifecycle.
        AdmobBannerViewManager.getinstance().getAdCloseLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                showBannerViewAd();
            }
        });



    }
    private void showBannerViewAd() {
        // Shows the banner only when the remote flag for this screen's key is on.
        if (!AdmobConstants.isPositive("effectapply_ba_as")) {
            return;
        }
        // A container that already has a child means a banner is placed, so no second one is
        // added.
        if (adContainer.getChildCount() != 0) {
            return;
        }
        adIsShow = AdmobBannerViewManager.getinstance().showAd(adContainer, "main");
        // When the first attempt fails, waits for ad state changes and tries again with the extra
        // false argument. The observer removes itself after a success, so later state changes add
        // nothing.
        if (!adIsShow) {
            AdmobBannerViewManager.getinstance().getAdStateLiveData().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    adIsShow = AdmobBannerViewManager.getinstance().showAd(adContainer, "main",false);
                    if (adIsShow){
                        AdmobBannerViewManager.getinstance().getAdStateLiveData().removeObserver(this);
                    }
                }
            });
        }
    }
    void initData() {
        if (getIntent() == null) {
            return;
        }
        Intent intent = getIntent();
        // May be null. Every later comparison guards it with TextUtils.isEmpty.
        from = getIntent().getStringExtra("from");
        imageUri = intent.getData();
        if (imageUri == null) {
            imageUri = (Uri) intent.getParcelableExtra("uri");
        }
        if (imageUri == null) {
            Toast.makeText(this, "data wrong", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The code below calls getType on this without a null check, so the "data" extra is
        // expected to be present.
        mWBEffectRes = (WBEffectRes) getIntent().getSerializableExtra("data");

        maxSize = SysConfig.getImageQuality(this);
        // A video effect needs a square image. A CropBar locked to 1:1 is laid over the root
        // container. OK hands over the cropped bitmap and Cancel closes the screen.
        if (mWBEffectRes.getType().equals(PIPBItmapHandleType.VIDEO)) {
            final CropBar mCropBar = new CropBar(this, imageUri);
            mCropBar.enableCrop1to1Only();
            mCropBar.setOnCropBarClickListner(new CropBar.onCropBarClickListner() {

                @Override
                public void onOk(Bitmap bitmap) {
                    // Passes 1080 as the target size. The crop bar is then taken off its parent
                    // before the video setup runs.
                    srcBitmap = ResizeImageUtil.resize(bitmap, 1080);
                    ViewGroup parentView = (ViewGroup) mCropBar.getParent();
                    parentView.removeView(mCropBar);
                    if (mWBEffectRes.getType().equals(PIPBItmapHandleType.VIDEO)) {
                        sketchView.setVisibility(View.GONE);
                        pipView.setVisibility(View.GONE);
                        mVideoPreview.setVisibility(View.VISIBLE);
                        initVideo(mWBEffectRes);
                    }
                }

                @Override
                public void onListItemClick(int clickId, DMWBRes res, boolean isHide) {

                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            ViewGroup rootContainer = (ViewGroup) findViewById(R.id.root_container);
            rootContainer.addView(mCropBar);

        } else {
            // Sketch and PIP effects skip the interactive crop and use the asynchronous crop
            // bounded by maxSize.
            cropBitmapImpl(imageUri);
        }

        /*
         *设置四边形显示的宽度
         */
        int mMaxShowWidth = 1080;
        // Takes the smaller of screen width and 1080. For example, a 720 screen gives 720 and a
        // 1440 screen gives 1080.
        squareWidth = DMScreenInfoUtil.screenWidth(getApplicationContext());
        if (squareWidth < mMaxShowWidth) {
            squareWidth = squareWidth;
        } else {
            squareWidth = mMaxShowWidth;
        }
    }

    // 裁剪位图
    private void cropBitmapImpl(Uri uri) {

        // On a null result nothing runs, and all three effect views keep their layout visibility.
        DMAsyncBitmapCropExecute.asyncBitmapCrop(this, uri, maxSize, new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bmp) {

                if (bmp != null) {
                    // Scales the crop down to maxSize. The crop output is recycled only when
                    // zooming produced a different, live bitmap.
                    Bitmap bm = DMBitmapUtil.sampeZoomFromBitmap(bmp, maxSize);
                    if (bm != bmp && bm != null && !bm.isRecycled()) {
                        bmp.recycle();
                    }
                    srcBitmap = bm;

                    // Compares against the literal "sketch" and "PIP" strings. Any other type
                    // leaves the bitmap prepared but starts no view setup.
                    if (mWBEffectRes.getType().equals("sketch")) {
                        sketchView.setVisibility(View.VISIBLE);
                        pipView.setVisibility(View.GONE);
                        mVideoPreview.setVisibility(View.GONE);
                        initSketch(mWBEffectRes);
                    } else if (mWBEffectRes.getType().equals("PIP")) {
                        sketchView.setVisibility(View.GONE);
                        pipView.setVisibility(View.VISIBLE);
                        mVideoPreview.setVisibility(View.GONE);
                        initPip(mWBEffectRes);
                    }
                }
            }
        });
    }

    /**
     * Both branches load the same two texture assets into GPUImageSketchFilter. Only the boolean
     * differs: false for unique id "001", true otherwise. The result replaces srcBitmap, which
     * onShareIml later saves for sketch effects.
     */
    void initSketch(WBEffectRes effectRes) {
        if (effectRes.getUniqueId().equals("001")) {
            GPUFilter.asyncFilterForFilter(srcBitmap,
                    new GPUImageSketchFilter(BitmapDbUtil.getImageFromAssetsFile(getResources(), "sketch/sketch_texture.data")
                            , BitmapDbUtil.getImageFromAssetsFile(getResources(), "sketch/sketch_texture_b.data"), false, this),
                    new OnPostFilteredListener() {

                        @Override
                        public void postFiltered(Bitmap bmp) {

                            // Recycles the unfiltered bitmap only when the filter returned a new,
                            // live one, so srcBitmap never points at a recycled image.
                            if (srcBitmap != bmp && bmp != null && !bmp.isRecycled()) {
                                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                                    srcBitmap.recycle();
                                }
                            }
                            srcBitmap = bmp;

                            if (sketchView != null) {
                                sketchView.setImageBitmap(srcBitmap);
                            }
                        }

                    });
        } else {
            GPUFilter.asyncFilterForFilter(srcBitmap,
                    new GPUImageSketchFilter(BitmapDbUtil.getImageFromAssetsFile(getResources(), "sketch/sketch_texture.data")
                            , BitmapDbUtil.getImageFromAssetsFile(getResources(), "sketch/sketch_texture_b.data"), true, this),
                    new OnPostFilteredListener() {

                        @Override
                        public void postFiltered(Bitmap bmp) {

                            if (srcBitmap != bmp && bmp != null && !bmp.isRecycled()) {
                                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                                    srcBitmap.recycle();
                                }
                            }
                            srcBitmap = bmp;

                            if (sketchView != null) {
                                sketchView.setImageBitmap(srcBitmap);
                            }
                        }

                    });
        }
    }

    /**
     * Runs the type steps first, so srcBitmap and pipIndex are set, then reads the config at
     * pipIndex. A missing config, view or bitmap ends setup without showing a composite.
     */
    void initPip(WBEffectRes effectRes) {
        initSrcItem(effectRes);
        WBPIPRes wbpipRes = new WBPIPRes();
        if (mEffectTypePathObjects.size() == 0) {
            return;
        }
        wbpipRes = initPipItem(mEffectTypePathObjects.get(pipIndex).getPath());
        if (pipView == null || wbpipRes == null) {
            return;
        }
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            return;
        }
        pipView.setFilterType(GPUFilterType.NOFILTER);


        int mBitmapWidth = srcBitmap.getWidth();
        int mBitmapHeight = srcBitmap.getHeight();
        // Converts config offsets from the 612-unit design square to screen pixels. For example, a
        // left of 51 with squareWidth 1080 gives 51/612*1080 = 90.
        float leftOffset = wbpipRes.getL_Offset() / 612f * squareWidth;
        float topOffset = wbpipRes.getT_Offset() / 612f * squareWidth;
        float rightOffset = wbpipRes.getR_Offset() / 612f * squareWidth;
        float bottomOffset = wbpipRes.getB_Offset() / 612f * squareWidth;

        pipView.setMaskRectFromGallery(
                leftOffset,
                topOffset,
                rightOffset,
                bottomOffset,
                mBitmapWidth,
                mBitmapHeight,
                squareWidth);

        // The resource type picks the loader: the assets branch reads from the APK, the online
        // branch from storage. Any other type loads no mask or frame.
        if (effectRes.getResType() == WBEffectResType.ASSETS) {
            assetsMaskAndFrame(wbpipRes);
        } else if (effectRes.getResType() == WBEffectResType.ONLINE) {
            onLineMaskAndFrame(wbpipRes);
        }
    }

    /**
     * Relies on srcBitmap from the 1:1 crop. initSrcItem may still replace it before it reaches
     * the filter.
     */
    private void initVideo(WBEffectRes effectRes) {
        initSrcItem(effectRes);

        if (mEffectTypePathObjects.size() == 0) {
            return;
        }
        // Each video effect folder must hold video.mp4. Only a downloaded one is checked on
        // storage; an asset video plays from the assets.
        mVideoPath = mEffectTypePathObjects.get(pipIndex).getPath() + "/video.mp4";
        boolean isExits = effectRes.getResType() == WBEffectResType.ASSETS || new File(mVideoPath).exists();
        if (!isExits) {
            // Removes this resource's "<resName>_data" folder under
            // EffectLibData.DIR/<package>/teffect/ before closing.
            effectRes.deleteDirectory(new File(EffectLibData.DIR + getPackageName() + "/teffect/"
                    + effectRes.getResName() + "_data" + ""));
            Toast.makeText(this, "Data error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Gives the preview the bitmap through a fresh filter, and tells it whether the path is an
        // asset or a file on storage.
        GPUImageVideoEffectFilter filter = new GPUImageVideoEffectFilter();
        filter.setBitmap(srcBitmap);
        mVideoPreview.setVideo(mVideoPath, effectRes.getResType() == WBEffectResType.ASSETS ?
                MovieRenderer.VideoLocationType.Asset : MovieRenderer.VideoLocationType.SDCard);
        mVideoPreview.setFilter(filter);
    }


    /**
     * Walks the type list in order and stops at the first entry whose type equals the effect's
     * type, storing its index in pipIndex. Each earlier entry is applied to srcBitmap through
     * handleType. For example, with [X, PIP, Y] and type PIP, X changes srcBitmap, pipIndex
     * becomes 1, and Y is left for the frame. If no entry matches, pipIndex keeps its old value
     * and every entry is applied.
     */
    void initSrcItem(WBEffectRes effectRes) {
        mEffectTypePathObjects = PIPBitmapHandleUtils.generateTypes(this, effectRes);
        if (mEffectTypePathObjects.size() == 0) {
            return;
        }
        String type = "";
        String path;
        Bitmap bmpt;
        try {
            for (int i = 0; i < mEffectTypePathObjects.size(); i++) {

                type = mEffectTypePathObjects.get(i).getType();
                path = mEffectTypePathObjects.get(i).getPath();
                if (type.equals(effectRes.getType())) {
                    pipIndex = i;
                    break;
                }

                bmpt = PIPBitmapHandleUtils.handleType(this, type, effectRes.getResType(), srcBitmap, path);
                if (bmpt != null && !bmpt.isRecycled() && bmpt != srcBitmap) {
                    srcBitmap.recycle();
                    srcBitmap = null;
                    srcBitmap = bmpt;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the mask and overlay from assets, applies every entry after pipIndex to the overlay in
     * list order, then hands the source and shapes to the view.
     */
    private void assetsMaskAndFrame(
            WBPIPRes basedPipRes) {
        if (mEffectTypePathObjects.size() == 0) {
            return;
        }
        // 本地 Assets 文件
        Bitmap bitmapMask = BitmapDbUtil.getImageFromAssetsFile(getApplicationContext().getResources(),
                basedPipRes.getImgFileName());

        Bitmap bitmapFrame = BitmapDbUtil.getImageFromAssetsFile(getApplicationContext().getResources(),
                basedPipRes.getOverlay());
        // When pipIndex is the last entry, nothing remains to apply, so the overlay is used as
        // loaded.
        if (pipIndex < mEffectTypePathObjects.size() - 1) {
            String type = "";
            String path;
            Bitmap bmpt;
            for (int i = pipIndex + 1; i < mEffectTypePathObjects.size(); i++) {
                type = mEffectTypePathObjects.get(i).getType();
                path = mEffectTypePathObjects.get(i).getPath();
                bmpt = PIPBitmapHandleUtils.handleType(this, type, mWBEffectRes.getResType(), bitmapFrame, path);
                if (bmpt != null && !bmpt.isRecycled() && bmpt != bitmapFrame) {
                    bitmapFrame.recycle();
                    bitmapFrame = null;
                    bitmapFrame = bmpt;
                }
            }
        }
        pipView.setBitmaps(srcBitmap);
        pipView.changeShape(bitmapMask, bitmapFrame);
    }

    /**
     * Same flow as assetsMaskAndFrame, but the mask and overlay are read from storage paths.
     */
    private void onLineMaskAndFrame(
            WBPIPRes basedPipRes) {
        Bitmap bitmapMask = DMBitmapUtil.getImageFromSDFile(this, basedPipRes.getImgFileName());// mask
        Bitmap bitmapFrame = DMBitmapUtil.getImageFromSDFile(this, basedPipRes.getOverlay());// overlay

        if (mEffectTypePathObjects.size() == 0) {
            return;
        }
        if (pipIndex < mEffectTypePathObjects.size() - 1) {
            String type = "";
            String path;
            Bitmap bmpt;
            for (int i = pipIndex + 1; i < mEffectTypePathObjects.size(); i++) {
                type = mEffectTypePathObjects.get(i).getType();
                path = mEffectTypePathObjects.get(i).getPath();
                bmpt = PIPBitmapHandleUtils.handleType(this, type, mWBEffectRes.getResType(), bitmapFrame, path);
                if (bmpt != null && !bmpt.isRecycled() && bmpt != bitmapFrame) {
                    bitmapFrame.recycle();
                    bitmapFrame = null;
                    bitmapFrame = bmpt;
                }
            }
        }
        pipView.setBitmaps(srcBitmap);
        pipView.changeShape(bitmapMask, bitmapFrame);
    }


    /**
     * The folder holds mask.pj, overlay.pj and config.json. The config's "rect" array has its
     * first object's left, top, right and bottom read as ints. Asset configs return null on any
     * exception. Storage configs return null when the file is missing or on a
     * FileNotFoundException or JSONException. A null return makes initPip stop.
     */
    public WBPIPRes initPipItem(String pipFileName) {
        WBPIPRes wbpipRes = new WBPIPRes();
        wbpipRes.setImgFileName(pipFileName + "/mask.pj");
        wbpipRes.setOverlay(pipFileName + "/overlay.pj");

        if (mWBEffectRes.getResType() == WBEffectResType.ASSETS) {   //获取框和蒙层的尺寸信息
            try {
                InputStreamReader inputReader = new InputStreamReader(getAssets().open(pipFileName + "/config.json"), "UTF-8");
                BufferedReader bufferReader = new BufferedReader(inputReader);
                String line;
                StringBuilder result = new StringBuilder();
                while ((line = bufferReader.readLine()) != null)
                    result.append(line);

                bufferReader.close();
                inputReader.close();

                JSONObject jsonObject = new JSONObject(result.toString());
                JSONArray childJSonArray = jsonObject.getJSONArray("rect");
                JSONObject childJSon = (JSONObject) childJSonArray.get(0);
                wbpipRes.setL_Offset(childJSon.getInt("left"));
                wbpipRes.setT_Offset(childJSon.getInt("top"));
                wbpipRes.setR_Offset(childJSon.getInt("right"));
                wbpipRes.setB_Offset(childJSon.getInt("bottom"));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {

            File file = new File(pipFileName + "/config.json");
            if (file.exists()) {
                try {
                    FileInputStream fmb = new FileInputStream(file.getAbsolutePath());
                    String json = PIPBitmapHandleUtils.getString(fmb);
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray childJSonArray = jsonObject.getJSONArray("rect");
                    JSONObject childJSon = (JSONObject) childJSonArray.get(0);
                    wbpipRes.setL_Offset(childJSon.getInt("left"));
                    wbpipRes.setT_Offset(childJSon.getInt("top"));
                    wbpipRes.setR_Offset(childJSon.getInt("right"));
                    wbpipRes.setB_Offset(childJSon.getInt("bottom"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }
        return wbpipRes;
    }


    /**
     * Logs the save event by origin, then saves according to the effect type. A missing resource,
     * or any exception thrown here, closes the screen through onBackPressed.
     */
    void onShareIml() {
        try {

            if (!TextUtils.isEmpty(from) && from.equals("home")) {
                PointEventUtil.logTemplate("Templates_save_new");
            } else if (!TextUtils.isEmpty(from) && from.equals("list")) {
                PointEventUtil.logFilter("Templates_save_new");
            }
            if (mWBEffectRes != null) {
                if (mWBEffectRes.getType().equals("sketch")) {
                    goShareAct(srcBitmap);

                } else if (mWBEffectRes.getType().equals(PIPBItmapHandleType.PIP)) {
                    goShareAct(pipView.saveBitmap());

                } else if (mWBEffectRes.getType().equals(PIPBItmapHandleType.VIDEO)) {
                    saveVideo();
                }
            } else {
                onBackPressed();
            }

        } catch (Exception e) {
            onBackPressed();
        }
    }


    /**
     * Builds a 14-digit stamp from year down to second, using the default locale and time zone. It
     * gives each saved video its file name.
     */
    public static String getCurrentTimeString() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(currentTime);
    }

    /**
     * Hides back and detaches the done listener so recording cannot be left or started twice. Both
     * are restored only when recording finishes.
     */
    private void saveVideo() {
        backView.setVisibility(View.GONE);
        saveView.setOnClickListener(null);
        btn_done.setProgressValue(0);
        // Writes to DCIM/Camera/<timestamp>.mp4 on shared external storage.
        final String outputPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                        + "/Camera/" + getCurrentTimeString() + ".mp4";

        GPUImageVideoEffectFilter gpuImageVideoEffectFilter = new GPUImageVideoEffectFilter();
        gpuImageVideoEffectFilter.setBitmap(srcBitmap);
        // Records through a new filter built like the preview's, at srcBitmap's width and height,
        // so the output size follows the cropped image.
        final GPUVideoRecorder gpuVideoRecorder = GPUVideoRecorder.createRecorder(this, gpuImageVideoEffectFilter,
                mVideoPath, mWBEffectRes.getResType() == WBEffectResType.ASSETS ?
                        MovieRenderer.VideoLocationType.Asset : MovieRenderer.VideoLocationType.SDCard,
                outputPath, srcBitmap.getWidth(), srcBitmap.getHeight());

        gpuVideoRecorder.setRecordingProgressListener(new GPUVideoRecorder.OnRecordingProgressListener() {
            @Override
            public void onRecordingProgress(final GPUVideoRecorder gpuVideoRecorder,
                                            final boolean finished, final int progress) {
                // Progress may arrive off the main thread, so the view and UI updates are posted
                // to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_done.setProgressValue(progress);
                        if (finished) {
                            Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_SHORT).show();

                            // Indexes the new file so it shows up in the gallery before the share
                            // screen opens.
                            scanFileSys(outputPath);
                            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                            intent.putExtra("key_share_video", true);
                            intent.putExtra("keyShareVideoPath", outputPath);

                            if (!TextUtils.isEmpty(from) && from.equals("home")) {
                                intent.putExtra("from", "home");
                            } else if (!TextUtils.isEmpty(from) && from.equals("list")) {
                                intent.putExtra("from", "list");
                            }
                            startActivity(intent);

                            // Releases the recorder only after the share screen has been started.
                            gpuVideoRecorder.destroy();
                            backView.setVisibility(View.VISIBLE);
                            saveView.setOnClickListener(EffectApplyActivity.this);
                        }
                    }
                });
            }
        });
        gpuVideoRecorder.startRecord();
    }


    /**
     * Starts a media scan for one path. The completion callback is empty and any exception is
     * ignored.
     */
    private void scanFileSys(final String imgPath) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{imgPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the progress dialog, saves the bitmap as a PNG in DCIM, then opens ShareActivity with
     * the content URI string, the bitmap width and the file path.
     */
    private void goShareAct(final Bitmap result) {

        showProcessDialog();
        SaveToSDNew.saveImage(getApplicationContext(), result, DMSaveDIR.DCIM,
                Bitmap.CompressFormat.PNG, new AsyncSaveToSdImplNew.SaveDoneListener() {

                    @Override
                    public void onSaveDone(String filePath, Uri contentUri) {
                        dismissProcessDialog();

                        Intent intent = new Intent(EffectApplyActivity.this, ShareActivity.class);
                        intent.putExtra("keyShareBmp", contentUri.toString());
                        intent.putExtra("shareBmpWidth", result.getWidth());
                        intent.putExtra("keyShareBmpPath", filePath);

                        if (!TextUtils.isEmpty(from) && from.equals("home")) {
                            intent.putExtra("from", "home");
                        } else if (!TextUtils.isEmpty(from) && from.equals("list")) {
                            intent.putExtra("from", "list");
                        }

                        startActivity(intent);
                        // Passing 0, 0 turns off the transition animation into the share screen.
                        overridePendingTransition(0, 0);
                    }


                    @Override
                    public void onSavingException(Exception e) {
                        dismissLoadingView();
                    }

                    @Override
                    public void onSavingProgress(int progress) {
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
            FirebaseAnalyticsUtil.FirebaseEvent(this, "effect_apply_save");
            onShareIml();

        }
    }

    /**
     * Finishes the activity if it is not already finishing, frees the working bitmap and disposes
     * the PIP view before the default back handling runs.
     */
    @Override
    public void onBackPressed() {

        if (!isFinishing()) {
            finish();
        }

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        srcBitmap = null;

        if (pipView != null) {
            pipView.dispose();
        }
        super.onBackPressed();
    }


    /**
     * At most one progress dialog is held. Showing removes any previous one first.
     */
    protected DMProcessDialogFragment dlg;

    /**
     * Removes an existing dialog in its own transaction before showing a fresh one with
     * "process.." text. Errors are swallowed so a state problem cannot crash the save.
     */
    public void showProcessDialog() {
        try {

            if (dlg != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (null != ft) {
                    ft.remove(dlg);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                dlg = null;
            }

            if (dlg == null) {
                dlg = new DMProcessDialogFragment();
                dlg.setProcessType(0);
                Bundle args = new Bundle();
                args.putString("text", "process..");
                dlg.setArguments(args);
            }
            dlg.show(getSupportFragmentManager(), "process");

        } catch (Exception ex) {
        }
    }

    public void dismissProcessDialog() {
        try {
            if (dlg != null) {
                // Dismisses while allowing state loss, so it also works after onSaveInstanceState.
                // The explicit remove then drops the fragment too.
                dlg.dismissAllowingStateLoss();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (null != dlg && null != ft) {
                    ft.remove(dlg);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                dlg = null;
            }

        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards lifecycle events so the video preview pauses, resumes and releases along with
        // the activity.
        if (mVideoPreview != null) {
            mVideoPreview.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoPreview != null) {
            mVideoPreview.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoPreview != null) {
            mVideoPreview.onDestroy();
        }
    }

    @Override
    protected String getAppOpenTag() {
        return "effect_apply";
    }

    @Override
    protected String getBackAdTag() {
        return "effect_apply";
    }
}
