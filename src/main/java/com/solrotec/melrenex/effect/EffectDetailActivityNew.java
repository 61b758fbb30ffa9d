/*
 * Shows one effect received as the data extra and lets the user download its content or, once
 * stored, apply it. The views are bound and the previews sized only when that extra exists. A
 * download tap starts a worker thread that advances a displayed progress value, while the save
 * callback feeds the real percentage into downloadProgress. Both post messages to mHandler, which
 * updates the button on the main thread and switches it to Apply once download and displayed
 * progress have both finished. An apply tap must pass two version checks, then opens the gallery
 * carrying the intent for the apply screen.
 */
package com.solrotec.melrenex.effect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.FlurryAgent;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.photoeditor.photoeffect.filter.stickers.gallery.view.GalleryActivity;
import com.solrotec.melrenex.UpdateDialog;
import com.solrotec.melrenex.analytics.FirebaseAnalyticsUtil;
import com.solrotec.melrenex.util.PointEventUtil;
import com.melrenex.bestcutout.libads.BaseAdActivity;
import com.melrenex.bestcutout.libads.admob.AdmobBannerViewManager;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;

import java.util.HashMap;
import java.util.Map;

import org.nordavia.lib.activity.DMProcessDialogFragment;
import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;
import org.nordavia.lib.sysutillib.DMSysInfoUtil;

public class EffectDetailActivityNew extends BaseAdActivity implements View.OnClickListener {

    private View closeView;
    private Context mContext;

    private ImageView descripImg, rawImg;
    private GradientProgressView btn_download;
    private TextView status_t;
    private WBEffectRes data;

    protected DMProcessDialogFragment dlg;

    FrameLayout nativead;

    private TextView mPagetitle;
    String from = "";

    private FrameLayout adContainer;
    private boolean adIsShow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_detail_new);
        mContext = this;
        // from is the origin the caller passed: home routes logs to logTemplate, list to
        // logFilter, and any other value or none logs nothing.
        data = (WBEffectRes) getIntent().getSerializableExtra("data");
        from = getIntent().getStringExtra("from");

        // Without the data extra the views are never bound or filled, so only the bare layout
        // shows.
        if (data != null) {
            initView();
            initData();
        }
        if (!TextUtils.isEmpty(from) && from.equals("home")) {
            PointEventUtil.logTemplate("Templates_show_new");
        } else if (!TextUtils.isEmpty(from) && from.equals("list")) {
            PointEventUtil.logFilter("Templates_show_new");
        }
    }

    void initView() {
        closeView = findViewById(meltavik.best.libcamera.R.id.btn_back);
        closeView.setOnClickListener(this);
        descripImg = (ImageView) findViewById(R.id.img_effect);
        rawImg = (ImageView) findViewById(R.id.img_raw);
        btn_download = (GradientProgressView) findViewById(meltavik.best.libcamera.R.id.btn_download);
        // The button starts full and clickable; its label reads Play when data reports its content
        // already stored and Download otherwise.
        btn_download.setProgressValue(100);
        btn_download.setOnClickListener(this);
        btn_download.setClickable(true);
        status_t = (TextView) findViewById(R.id.status_t);
        if (data.isContentExits(this)) {
            status_t.setText("Play");
        } else {
            status_t.setText("Download");
        }
        mPagetitle = (TextView) findViewById(R.id.page_title);

        adContainer = (FrameLayout) findViewById(meltavik.best.libcamera.R.id.banner_container);
        AdmobBannerViewManager.getinstance().getAdCloseLiveData().observe(this, aBoolean -> {
            showBannerViewAd();
        });
    }

    private void showBannerViewAd() {
        // Same banner routine as the list screen but gated by its own remote flag; a failed show
        // falls back to an observer that retries on each ad-state change and removes itself on
        // success.
        if (!AdmobConstants.isPositive("effectdetail_ba_as")) {
            return;
        }
        if (adContainer.getChildCount() != 0) {
            return;
        }
        adIsShow = AdmobBannerViewManager.getinstance().showAd(adContainer, "main");
        if (!adIsShow) {
            AdmobBannerViewManager.getinstance().getAdStateLiveData().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    adIsShow = AdmobBannerViewManager.getinstance().showAd(adContainer, "main", false);
                    if (adIsShow) {
                        AdmobBannerViewManager.getinstance().getAdStateLiveData().removeObserver(this);
                    }
                }
            });
        }
    }

    void initData() {
        mPagetitle.setText(data.getResName());

        // Asset effects show one picture, half the screen width less 15dp wide with its aspect
        // ratio kept, shifted right by a quarter screen plus 7dp. For example, on a 1080px screen
        // at density 3, winW is 540 - 45 = 495, a 600x800 bitmap gets height 495 / 600 * 800 =
        // 660, and the left margin is 270 + 21 = 291, leaving 294px on the right.
        if (data.getResType() == WBEffectResType.ASSETS) {
            Bitmap bmp = DMBitmapUtil.getImageFromAssetsFile(mContext.getResources(), data.getDescripUrl());
            // A missing asset ends the method here, leaving the title set but the preview empty
            // and unsized.
            if (bmp == null)
                return;
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int winW = DMScreenInfoUtil.screenWidth(mContext) / 2 - DMScreenInfoUtil.dip2px(mContext, 15);
            LinearLayout.LayoutParams lpr = (LinearLayout.LayoutParams) descripImg.getLayoutParams();
            lpr.height = (int) ((winW * 1.0f / w) * h);
            lpr.width = winW;
            descripImg.setLayoutParams(lpr);
            rawImg.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) descripImg.getLayoutParams()).leftMargin = DMScreenInfoUtil.screenWidth(mContext) / 4 + DMScreenInfoUtil.dip2px(mContext, 7);
            descripImg.setImageBitmap(bmp);
        } else {
            // Remote effects get two square previews with the same side length.
            int winW = DMScreenInfoUtil.screenWidth(mContext) / 2 - DMScreenInfoUtil.dip2px(mContext, 15);
            LinearLayout.LayoutParams lpr = (LinearLayout.LayoutParams) descripImg.getLayoutParams();
            lpr.height = winW;
            lpr.width = winW;
            descripImg.setLayoutParams(lpr);

            LinearLayout.LayoutParams lpr1 = (LinearLayout.LayoutParams) rawImg.getLayoutParams();
            lpr1.height = winW;
            lpr1.width = winW;
            rawImg.setLayoutParams(lpr1);

            // The raw picture appears only for a non-empty path ending in .png; otherwise it is
            // hidden and the effect preview gets the same centering margin as the asset case.
            if (data.getRawimg().length() > 0 && data.getRawimg().endsWith(".png")) {
                Glide.with(EffectDetailActivityNew.this)
                        .asBitmap()
                        .load(data.getRawimg())
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.effect_default_big)
                                .error(R.drawable.effect_default_big)
                        )
                        .into(rawImg);
            } else {
                rawImg.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) descripImg.getLayoutParams()).leftMargin = DMScreenInfoUtil.screenWidth(mContext) / 4 + DMScreenInfoUtil.dip2px(mContext, 7);
            }

            // A .gif path is decoded as an animated GIF and anything else as a still bitmap; only
            // the GIF request shows a placeholder while loading, and both use the same default
            // drawable on error.
            if (data.getDescripUrl().endsWith(".gif")) {
                Glide.with(EffectDetailActivityNew.this)
                        .asGif()
                        .load(data.getDescripUrl())
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.effect_default_big)
                                .placeholder(R.drawable.effect_default_big)
                        )
                        .into(descripImg);
            } else {

                Glide.with(EffectDetailActivityNew.this)
                        .asBitmap()
                        .load(data.getDescripUrl())
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.effect_default_big)
                        )
                        .into(descripImg);
            }


        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == meltavik.best.libcamera.R.id.btn_back) {
            onBackPressed();
        } else if (id == meltavik.best.libcamera.R.id.btn_download) {
            // With content stored, the apply event is logged, then two checks can stop the flow
            // with an update dialog before anything is opened.
            if (data.isContentExits(this)) {
                if (data.getType().equals(PIPBItmapHandleType.VIDEO)) {
                    sendUmengDot("use", data.getResName() + "_applylive");
                } else {
                    sendUmengDot("use", data.getResName() + "_applystatic");
                }

                if (!TextUtils.isEmpty(from) && from.equals("home")) {
                    PointEventUtil.logTemplate("Templates_apply_new");
                } else if (!TextUtils.isEmpty(from) && from.equals("list")) {
                    PointEventUtil.logFilter("Templates_apply_new");
                }
                FirebaseAnalyticsUtil.FirebaseEvent(EffectDetailActivityNew.this, "sucai_apply");

                if (data.getResType() == WBEffectResType.ASSETS) {
                    sendUmengDot("download", data.getResName() + "_apply");
                }
                // A positive compareTo means the effect's minimum version is ordered after the
                // version this app reports.
                if (data.getMin_version().compareTo(DMSysInfoUtil.getVersion(this)) > 0) {
                    UpdateDialog dialog = new UpdateDialog(this, R.style.DialogTheme);
                    dialog.show();
                    return;
                }
                if (PIPBitmapHandleUtils.judgeVersion(this, data)) {
                    UpdateDialog dialog = new UpdateDialog(this, R.style.DialogTheme);
                    dialog.show();
                    return;
                }
                // EFFECTS-type content goes to EffectsAllActivity and everything else to
                // EffectApplyActivity. This intent is not started here; it rides inside the
                // GalleryActivity intent as next_activity_intent, with a one-picture limit.
                Intent intent = new Intent(EffectDetailActivityNew.this, data.getType().equals(PIPBItmapHandleType.EFFECTS) ? EffectsAllActivity.class : EffectApplyActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("from", from);

                Intent i = new Intent(EffectDetailActivityNew.this, GalleryActivity.class);
                i.putExtra("max_select_pic_number_key", 1);
                i.putExtra("show_people_tip_key", false);
                i.putExtra("next_activity_intent", intent);

                EffectDetailActivityNew.this.startActivity(i);
            } else {
                if (!TextUtils.isEmpty(from) && from.equals("home")) {
                    PointEventUtil.logTemplate("Templates_download_new");
                } else if (!TextUtils.isEmpty(from) && from.equals("list")) {
                    PointEventUtil.logFilter("Templates_download_new");
                }

                // The progress thread starts first so the bar moves at once. The button is then
                // zeroed and made unclickable, so a second tap cannot start another download while
                // one runs.
                start();
                downloadDataZip(data);
                btn_download.setProgressValue(0);
                btn_download.setClickable(false);
                status_t.setText("Loading");

                sendUmengDot("download", data.getResName() + "_download");
                if (data.getType().equals(PIPBItmapHandleType.VIDEO)) {
                    sendUmengDot("use", data.getResName() + "_downlive");
                } else {
                    sendUmengDot("use", data.getResName() + "_downstatic");
                }
                FirebaseAnalyticsUtil.FirebaseEvent(EffectDetailActivityNew.this, "sucai_download");

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void downloadDataZip(WBEffectRes data) {
        data.save(this, new WBEffectRes.StoreCallback() {
            @Override
            public void progress(long curr, long total) {
                // Bytes become a percent for the displayed bar; equal counts map straight to 100,
                // which also covers a zero total. For example, 3,000,000 of 4,000,000 gives 75.
                if (curr == total) {
                    downloadProgress = 100;
                } else {
                    downloadProgress = (int) (1.0f * curr / total * 100);
                }
                Log.d("download", "downloadProgress:" + downloadProgress);
            }

            @Override
            public void down() {
                // This message matters when the bar reached 100 before the flag was set: the
                // thread's last message then found isDownloaded false, and this one turns the
                // button to Apply.
                isDownloaded = true;
                Message msg = new Message();
                msg.what = 0x1;
                msg.arg1 = loadProgress;
                mHandler.sendMessage(msg);
            }

            @Override
            public void error() {
                // On failure the button is reset to full and clickable so the user can retry, and
                // the progress loop ends.
                isLoadError = true;
                btn_download.setProgressValue(100);
                status_t.setText("Load Error");
                btn_download.setClickable(true);
            }
        });
    }

    /**
     * Shared by the save callbacks, the progress thread and mHandler: downloadProgress is the real
     * percent, loadProgress the displayed one, and isDownloaded marks completion. isLoadError is
     * volatile, so the worker loop sees a failure set on another thread.
     */
    int downloadProgress = 0;
    int loadProgress = 0;
    boolean isDownloaded = false;
    volatile boolean isLoadError = false;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main looper and may touch views. It reads the loadProgress field, not msg.arg1. Below 100 it
     * mirrors that value; at 100 it switches to Apply only once isDownloaded is set.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (loadProgress < 100) {
                    btn_download.setProgressValue(loadProgress);
                } else {
                    if (isDownloaded) {
                        btn_download.setProgressValue(100);
                        status_t.setText("Apply");
                        btn_download.setClickable(true);
                    }

                }

            }
        }
    };

    /**
     * Simulated progress: it climbs by 1 every 40ms up to 71, about 2.8s. After that it becomes 70
     * plus 30% of the real progress, so a 50% download shows 85. The loop ends when the
     * download reaches 100 or fails.
     */
    private void start() {
        // Clearing the error flag lets a retry after a failed download run the loop again.
        isLoadError = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (loadProgress < 100 && !isLoadError) {
                        if (loadProgress <= 70) {
                            loadProgress++;
                        } else {
                            // Past 70 the displayed value follows the real download, so it reaches
                            // 100 only when downloadProgress does, and the loop exits after
                            // posting that final value.
                            loadProgress = (int) (downloadProgress * 0.3f) + 70;
                        }
                        Log.d("thread", "loadProgress:" + loadProgress);
                        Log.d("thread", "downloadProgress:" + downloadProgress);

                        Message msg = new Message();
                        msg.what = 0x1;
                        msg.arg1 = loadProgress;
                        mHandler.sendMessage(msg);

                        // The 40ms pause sets the pace of the simulated climb; an interrupt ends
                        // the loop and is only printed.
                        Thread.sleep(40);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Same single-entry Flurry logging as the list screen, under the same sucai event.
     */
    void sendUmengDot(String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        FlurryAgent.logEvent("sucai", map);
    }

    void initNativeAd() {
        // Hides the native ad frame in this layout.
        nativead = (FrameLayout) findViewById(R.id.nativead);
        nativead.setVisibility(View.GONE);
    }


    /**
     * Dismisses with state loss allowed, then also removes the dialog in its own transaction and
     * clears dlg; any exception is swallowed silently.
     */
    public void dismissProcessDialog() {
        try {
            if (dlg != null) {
                dlg.dismissAllowingStateLoss();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (dlg != null && transaction != null) {
                    transaction.remove(dlg);
                    transaction.commit();
                }
                dlg = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Any existing dialog is removed and a fresh one is built with Showing Ads... as its text
     * argument, then shown under the tag process. Exceptions are swallowed, so the dialog may
     * simply not appear.
     */
    public void showAdDialog() {
        try {
            if (dlg != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (transaction != null) {
                    transaction.remove(dlg);
                    transaction.commit();
                }
                dlg = null;
            }
            if (dlg == null) {
                dlg = new DMProcessDialogFragment();
                dlg.setProcessType(0);

                Bundle bundle = new Bundle();
                bundle.putString("text", "Showing Ads...");
                dlg.setArguments(bundle);
            }
            dlg.show(getSupportFragmentManager(), "process");
        } catch (Exception e) {
        }
    }

    @Override
    protected String getAppOpenTag() {
        return "effect_detail_act";
    }

    @Override
    protected String getBackAdTag() {
        return "effect_detail_act";
    }
}
