/*
 * Shows a freshly saved image or video and offers ways to share it. An image arrives in the
 * launching intent as a URI string plus a save path; a video arrives as a file path, from which a
 * thumbnail frame is pulled. onCreate loads that bitmap and only builds the views, recommendation
 * button and rate dialog if it loaded; otherwise it shows an error toast and finishes. All clicks
 * go through onClick, which picks the image or video share route from isShareVideo. Tapping the
 * small preview enlarges a full copy with a scale animation whose ratio and pivot are computed
 * once and cached; a mask tap or the back key shrinks it again.
 */
package com.solrotec.melrenex;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solrotec.melrenex.analytics.FirebaseAnalyticsUtil;
import com.solrotec.melrenex.effect.EffectActivity;
import com.solrotec.melrenex.effect.GradientProgressView;
import com.solrotec.melrenex.rate.RateAgent;
import com.solrotec.melrenex.share.UriParseUtil;
import com.solrotec.melrenex.share.ViewShareAdScroller;
import com.solrotec.melrenex.util.PointEventUtil;
import com.melrenex.bestcutout.libads.AdUtils;
import com.melrenex.bestcutout.libads.BaseAdActivity;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;
import com.melrenex.bestcutout.libads.admob.AdmobNativeViewManager;
import com.melrenex.bestcutout.libads.rec.RecBean;
import com.melrenex.bestcutout.libads.rec.RecDetailActvity;
import com.melrenex.bestcutout.libads.rec.RecUtils;

import java.io.File;
import java.io.IOException;

import org.nordavia.lib.bitmap.DMBitmapCrop;
import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.bitmap.output.share.DMShareTag;
import org.nordavia.lib.bitmap.output.share.DMShareToFacebook;
import org.nordavia.lib.bitmap.output.share.DMShareToInstagram;
import org.nordavia.lib.bitmap.output.share.DMShareToNoTagApp;
import org.nordavia.lib.filter.cpu.normal.FastBlurFilter;
import org.nordavia.lib.otherapp.DMOtherApp;
import org.nordavia.lib.packages.DMOtherAppPackages;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class ShareActivity extends BaseAdActivity implements View.OnClickListener {

    /**
     * Result code set on the back, back-key and home exits, and when loading fails, so the caller
     * can tell the user left this screen.
     */
    private static final int SHARE_RESULT = 1;
    private Bitmap mShareBmp;
    /**
     * Pivot for the zoom animations, in the enlarged preview's own coordinates; stays null until
     * the first zoom, which fills it and mScaleRatio together.
     */
    private float[] mPivot;
    private String mShareBmpPath;
    private float mScaleRatio;
    private ImageView mBigBmpPreview;
    private View mTouchMaskView;
    private ViewShareAdScroller viewShareAdScroller;
    private boolean isShareVideo = false;
    private String mVideoSavePath;
    /**
     * Only set in image mode; the image share calls in onClick pass it on, so it is null whenever
     * isShareVideo is true.
     */
    private Uri uriShareBmp;
    private ViewGroup adContainer;
    /**
     * Updated by both showAd attempts in showNativeViewAd, including the retry from the ad-state
     * observer.
     */
    private boolean adIsShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.photoeditor.photoeffect.filter.stickers.R.layout.activity_share);
        adContainer = findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.ly_bottomad_container);
        AdUtils.getInstance().initNativeViewAd(false);
        // Each time the ad library's close LiveData emits, this tries to place a native ad;
        // showNativeViewAd returns early once the container already holds a view, so repeated
        // emissions add at most one ad.
        AdUtils.getInstance().getAdCloseLiveData().observe(this, aBoolean -> showNativeViewAd());
        Intent intent = getIntent();
        // The extra may be null; the source checks further down use TextUtils.isEmpty, which
        // treats null like an empty string.
        from = intent.getStringExtra("from");
        if (intent != null) {
            isShareVideo = intent.getBooleanExtra("key_share_video", false);
            if (!isShareVideo) {
                String path = intent.getStringExtra("keyShareBmp");
                mShareBmpPath = intent.getStringExtra("keyShareBmpPath");
                if (path == null) {
                    Toast.makeText(this, com.photoeditor.photoeffect.filter.stickers.R.string.tips_share_error, Toast.LENGTH_SHORT).show();
                    setResult(SHARE_RESULT);
                    finish();
                    return;
                }
                // Width limit for the cropped bitmap, 960 when the caller sends none.
                int maxWidth = intent.getIntExtra("shareBmpWidth", 960);
                uriShareBmp = Uri.parse(path);
                mShareBmp = DMBitmapCrop.CropItemImage(this, uriShareBmp, maxWidth);
                // If cropping through the URI yields nothing usable, the URI is resolved to a file
                // path and decoded directly as a fallback.
                if (mShareBmp == null || mShareBmp.isRecycled()){
                    mShareBmp = BitmapFactory.decodeFile(UriParseUtil.getImageAbsolutePath(this, Uri.parse(path)));
                }
            } else {
                mVideoSavePath = intent.getStringExtra("keyShareVideoPath");
                mShareBmp = getVideoThumbnail(mVideoSavePath);
            }
        }
        // One check covers both modes: a failed image decode and a video whose frame could not be
        // read both end here with a toast and an early finish.
        if (null == mShareBmp || mShareBmp.isRecycled()) {
            Toast.makeText(this, com.photoeditor.photoeffect.filter.stickers.R.string.tips_share_error,
                    Toast.LENGTH_SHORT).show();

            setResult(SHARE_RESULT);
            finish();
        } else {
            initView();
            initApprec();
            RateAgent agent = new RateAgent(false, false);
            agent.showRateDialog(this);
            // Logs a "share shown" event under the screen the user came from; an unknown or
            // missing source logs nothing.
            if (!TextUtils.isEmpty(from) && from.equals("edit")) {
                PointEventUtil.logEdit("Edit_share_show_new");
            } else if (!TextUtils.isEmpty(from) && from.equals("home")) {
                PointEventUtil.logTemplate("Templates_share_show_new");
            } else if (!TextUtils.isEmpty(from) && from.equals("list")) {
                PointEventUtil.logFilter("Templates_share_show_new");
            } else if (!TextUtils.isEmpty(from) && from.equals("camera")) {
                PointEventUtil.logCameta("Edit_share_show_new");
            }
        }

    }

    /**
     * Shows the native ad only when the remote flag "share_na_as" is on and the container is still
     * empty. If no ad is ready yet, it observes the ad-state LiveData and retries on each change
     * with the extra false argument. The observer removes itself after the first success, so a
     * loaded ad is not placed twice.
     */
    private void showNativeViewAd() {
        if(!AdmobConstants.isPositive("share_na_as")) {
            return;
        }
        if(adContainer.getChildCount() != 0) {
            return;
        }
        adIsShow = AdmobNativeViewManager.getinstance().showAd(adContainer, "share");
        if(!adIsShow) {
            AdUtils.getInstance().getAdStateLivedata().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    adIsShow = AdmobNativeViewManager.getinstance().showAd(adContainer, "share", false);
                    if(adIsShow) {
                        AdUtils.getInstance().getAdStateLivedata().removeObserver(this);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Wires every clickable view to this activity's onClick and fills the scroller with a circular
     * preview and the saved file's path. It must run after mShareBmp is set, because the circle
     * preview reads the bitmap's size.
     */
    private void initView() {
        findViewById(meltavik.best.libcamera.R.id.btn_back).setOnClickListener(this);

        findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.btn_back_home).setOnClickListener(this);

        findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.btn_share_instagram).setOnClickListener(this);
        findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.btn_share_facebook).setOnClickListener(this);
        findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.btn_share_more).setOnClickListener(this);

        mBigBmpPreview = (ImageView) findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.iv_share_big_bmp_preview);
        mTouchMaskView = findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.touch_event_mask_view);
        mTouchMaskView.setOnClickListener(this);

        FrameLayout ly_adscroller_container = (FrameLayout) findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.ly_adscroller_container);
        // The scroller is created in code and added to the container full width, with its height
        // wrapping its content.
        viewShareAdScroller = new ViewShareAdScroller(this, 190, 190);
        ly_adscroller_container.addView(viewShareAdScroller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        ImageView shareBmpPreview = viewShareAdScroller.getShareBmpPreview();

        // Passes the shorter side to the circle helper; a 960×720 bitmap gives 720.
        int min = mShareBmp.getWidth() < mShareBmp.getHeight() ? mShareBmp.getWidth() : mShareBmp.getHeight();
        Bitmap preBmp = DMBitmapUtil.createCircleImage(mShareBmp, min);

        shareBmpPreview.setImageBitmap(preBmp);
        shareBmpPreview.setOnClickListener(this);
        GradientProgressView usingShareToUseOthers = (GradientProgressView) viewShareAdScroller.findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.use_others);
        usingShareToUseOthers.setProgressValue(100);
        usingShareToUseOthers.setOnClickListener(this);

        TextView txtSavePath = (TextView) viewShareAdScroller.findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.txt_save_path);
        // Shows the path of whichever file was saved, the video file or the image save path from
        // the intent.
        if (isShareVideo) {
            txtSavePath.setText(mVideoSavePath);
        } else {
            txtSavePath.setText(mShareBmpPath);
        }

        txtSavePath.setFocusable(true);
        txtSavePath.setFocusableInTouchMode(true);
        txtSavePath.requestFocus();
    }

    /**
     * Builds a blurred background by first shrinking the bitmap to 300×300, which ignores its
     * aspect ratio and keeps the blur cheap, then blurring with radius 50.
     */
    private void setBlurBg() {
        if (null == mShareBmp || mShareBmp.isRecycled()) {
            return;
        }

        int scalewidth = 300;
        int scaleheight = 300;

        Bitmap smallBitmap = Bitmap.createScaledBitmap(mShareBmp, scalewidth,
                scaleheight, false);

        Bitmap blurBmp = FastBlurFilter.blur(smallBitmap, 50, true);
        ImageView ivBlurBg = (ImageView) findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.iv_blur_bg);
        ivBlurBg.setImageBitmap(blurBmp);
    }

    /**
     * Image shares hand uriShareBmp to the share helpers; video shares build intents from
     * mVideoSavePath and first check that the file exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case meltavik.best.libcamera.R.id.btn_back:
                setResult(SHARE_RESULT);
                finish();
                break;
            case com.photoeditor.photoeffect.filter.stickers.R.id.btn_back_home:
                startHomeAct();
                break;
            case com.photoeditor.photoeffect.filter.stickers.R.id.btn_share_instagram:
                if (isShareVideo) {
                    // Sends the video straight to one app by package; shareVideo warns the user if
                    // that app is missing.
                    shareVideo(DMOtherAppPackages.instagramPackage);
                } else {
                    DMShareToInstagram.shareImageFromUri(this, uriShareBmp, false);
                }
                break;
            case com.photoeditor.photoeffect.filter.stickers.R.id.btn_share_facebook:
                if (isShareVideo) {
                    shareVideo(DMOtherAppPackages.facebookPackage);
                } else {
                    DMShareToFacebook.shareImageFromUri(this, uriShareBmp);
                }
                break;
            case com.photoeditor.photoeffect.filter.stickers.R.id.btn_share_more:
                if (isShareVideo) {
                    // With no package set, the system resolves ACTION_SEND itself, so any app that
                    // accepts video/mp4 can receive the file.
                    if (mVideoSavePath == null) {
                        return;
                    }
                    File newShareFile = new File(mVideoSavePath);
                    if (!newShareFile.exists()){
                        return;
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newShareFile));
                    shareIntent.setType("video/mp4");
                    shareIntent.putExtra(Intent.EXTRA_TITLE, "sharevideo");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, DMShareTag.getDefaultTag(ShareActivity.this));
                    startActivity(shareIntent);
                } else {
                    DMShareToNoTagApp.shareImageFromUri(this, uriShareBmp);
                }
                break;
            // In video mode the preview tap opens the file in a video viewer; in image mode it
            // enlarges the bitmap.
            case com.photoeditor.photoeffect.filter.stickers.R.id.iv_share_bmp_preview:
                if (isShareVideo) {
                    File newShareFile = new File(mVideoSavePath);
                    if (!newShareFile.exists()){
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(newShareFile), "video/mp4");
                    startActivity(intent);
                } else {
                    performZoomOutAnim();
                }
                break;
            // The mask only becomes visible while the enlarged preview is shown, so a tap here
            // always shrinks it back.
            case com.photoeditor.photoeffect.filter.stickers.R.id.touch_event_mask_view:
                performZoomInAnim();
                break;
            case com.photoeditor.photoeffect.filter.stickers.R.id.use_others:
                FirebaseAnalyticsUtil.FirebaseEvent(this, "share_to_effect");
                // Leaves this screen for the effect picker and finishes it without setting a
                // result.
                startActivity(new Intent(ShareActivity.this, EffectActivity.class));
                finish();
                break;
        }
    }

    /**
     * CLEAR_TOP makes Android finish the activities above an existing MainActivity in the task,
     * including this one, rather than stacking a new copy; the "shared" extra tells it where the
     * user came from. overridePendingTransition(0, 0) turns off the switch animation.
     */
    private void startHomeAct() {
        setResult(SHARE_RESULT);

        Intent intent = new Intent(ShareActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("shared", true);
        startActivity(intent);

        overridePendingTransition(0, 0);
    }

    /**
     * Sizes the enlarged preview to the bitmap's aspect ratio, then finds the largest scale that
     * fits it on screen and the pivot that moves it to the screen centre. Example: bitmap
     * 1000×500, preview width 400, so height 200; screen 1080×1920 gives ratios 2.7 and 9.6, so
     * mScaleRatio is 2.7. The centred top-left is then (0, 690) on screen, taken relative to the
     * view's current screen position.
     */
    private void computeScaleRatioAndPivot() {
        int bigPreviewWidth = mBigBmpPreview.getWidth();
        // The computed height is used below instead of getHeight, because the new layout params
        // only take effect on the next layout pass.
        int bigPreviewHeight = (int) ((1.0f * mShareBmp.getHeight() / mShareBmp
                .getWidth()) * bigPreviewWidth);
        ViewGroup.LayoutParams lp = mBigBmpPreview.getLayoutParams();
        lp.height = bigPreviewHeight;
        mBigBmpPreview.setLayoutParams(lp);
        mBigBmpPreview.setImageBitmap(mShareBmp);

        float screenWidth = DMScreenInfoUtil.screenWidth(this);
        float screenHeight = DMScreenInfoUtil.screenHeight(this);

        float scaleToFitScreenWidth = screenWidth / mBigBmpPreview.getWidth();
        float scaleToFitScreenHeight = screenHeight / bigPreviewHeight;
        mScaleRatio = Math.min(scaleToFitScreenWidth,
                scaleToFitScreenHeight);

        float centerX = (float) Math
                .round(((screenWidth - mBigBmpPreview.getWidth() * mScaleRatio)) * 0.5F);
        float centerY = (float) Math.round((screenHeight
                - bigPreviewHeight * mScaleRatio) * 0.5F);

        int[] curPosition = new int[2];
        mBigBmpPreview.getLocationOnScreen(curPosition);
        float centerCurrentX = centerX - curPosition[0];
        float centerCurrentY = centerY - curPosition[1];

        // Maps the view's own top-left corner (0, 0) onto the centred target position under
        // mScaleRatio.
        mPivot = getScalePivot(new float[] { 0, 0 }, new float[] { centerCurrentX,
                centerCurrentY }, mScaleRatio);
    }

    /**
     * Fades the given view in from fully transparent to opaque over 500 ms.
     */
    private void startAlphaAnim(View v) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha",
                new float[] { 0.0F, 1.0F });
        alphaAnim.setDuration(500);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) (animation.getAnimatedValue());
            }
        });
        alphaAnim.start();
    }

    /**
     * Enlarges the big preview from its laid-out size to mScaleRatio about mPivot; setFillAfter
     * keeps it enlarged once the 300 ms animation ends. The first call computes the ratio and
     * pivot, which relies on the preview already having a measured width.
     */
    private void performZoomOutAnim() {
        mTouchMaskView.setVisibility(View.VISIBLE);
        mBigBmpPreview.setVisibility(View.VISIBLE);

        if (null == mPivot) {
            computeScaleRatioAndPivot();
        }

        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, mScaleRatio, 1.0f,
                mScaleRatio, mPivot[0], mPivot[1]);
        scaleAnim.setDuration(300);
        scaleAnim.setFillAfter(true);
        mBigBmpPreview.setAnimation(scaleAnim);
        scaleAnim.start();
    }

    /**
     * Reverses the zoom from mScaleRatio back to 1 over 300 ms, and hides the mask and preview at
     * once so further taps reach the normal views.
     */
    private void performZoomInAnim() {
        mTouchMaskView.setVisibility(View.GONE);
        mBigBmpPreview.setVisibility(View.INVISIBLE);

        if (null == mPivot) {
            computeScaleRatioAndPivot();
        }
        ScaleAnimation scaleAnim = new ScaleAnimation(mScaleRatio, 1.0f,
                mScaleRatio, 1.0f, mPivot[0], mPivot[1]);
        scaleAnim.setDuration(300);
        mBigBmpPreview.setAnimation(scaleAnim);
        scaleAnim.start();
    }

    /**
     * Finds the pivot p about which scaling by scale moves originPivot onto targetPivot: solving
     * target = p + (origin − p)·scale gives p = (target − origin·scale) / (1 − scale). Example:
     * scale 2, origin 0, target −100 gives p = 100, and 100 + (0 − 100)·2 = −100. At scale 1 no
     * pivot can move a point, so {0, 0} is returned.
     */
    private float[] getScalePivot(float[] originPivot, float[] targetPivot,
                                  float scale) {
        float[] pivot = new float[2];
        if (scale != 1.0F) {
            pivot[0] = (targetPivot[0] - originPivot[0] * scale) / (1.0F - scale);
            pivot[1] = (targetPivot[1] - originPivot[1] * scale) / (1.0F - scale);
        }

        return pivot;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the enlarged preview is showing, back shrinks it and consumes the key instead of
        // leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mBigBmpPreview.getVisibility() == View.VISIBLE) {
            performZoomInAnim();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Otherwise the result code is set before the default handling closes the activity.
            setResult(SHARE_RESULT);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns a frame chosen by MediaMetadataRetriever, or null if the path cannot be read. Errors
     * are printed rather than thrown, and the retriever is released in every case.
     */
    public Bitmap getVideoThumbnail(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            bitmap = retriever.getFrameAtTime();
        }
        catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        finally {
            try {
                retriever.release();
            }
            catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Sends the saved video to the app with the given package name. It returns silently when the
     * package name or path is empty or the file is gone, and shows a long toast when that app is
     * not installed. Any exception from launching the share is caught, so the screen stays as it
     * is.
     */
    public void shareVideo(String socialType) {
        if (socialType == null || socialType.length() <= 0) {
            return;
        }

        if (mVideoSavePath == null) {
            return;
        }

        File newShareFile = new File(mVideoSavePath);
        if (!newShareFile.exists()){
            return;
        }

        if (!DMOtherApp.isInstalled(this, socialType)) {
            Toast.makeText(this, getResources().getString(org.nordavia.lib.R.string.warning_no_installed), Toast.LENGTH_LONG).show();
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newShareFile));
        shareIntent.setPackage(socialType);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "sharevideo");
        shareIntent.putExtra(Intent.EXTRA_TEXT, DMShareTag.getDefaultTag(this));
        try {
            startActivityForResult(shareIntent, 10001);
        } catch (Exception e) {
        }
    }

    /**
     * Screen the user came from, read from the "from" extra in onCreate.
     */
    String from = "";
    ImageView btn_share_rec;

    /**
     * Adds the recommended-app button when the remote flag "rec_as" is on and a recommendation
     * exists. The button stays hidden until Glide delivers the circle-cropped icon. The show event
     * is logged straight away, whether or not the icon has loaded yet.
     */
    void initApprec() {
        if(!AdmobConstants.isPositive("rec_as")) {
            return;
        }
        btn_share_rec = findViewById(com.photoeditor.photoeffect.filter.stickers.R.id.btn_share_rec);
        btn_share_rec.setVisibility(View.GONE);
        RecBean btnshare = RecUtils.getInstance().getShareButtonRec();
        if(btnshare == null) {
            return;
        }

        Glide.with(this).load(btnshare.getIcon_link()).apply(new RequestOptions().transform(new CircleCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        btn_share_rec.setVisibility(View.VISIBLE);
                        btn_share_rec.setImageDrawable(resource);
                    }
                });
        PointEventUtil.logAppRecEvent("share_btn", btnshare.getName() + "_show");
        // Opens the recommendation's detail screen, passing the source tag and the recommendation
        // itself.
        btn_share_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointEventUtil.logAppRecEvent("share_btn", btnshare.getName() + "_click");
                Intent intent = new Intent(ShareActivity.this, RecDetailActvity.class);
                intent.putExtra("from", "share_btn");
                intent.putExtra("rec", btnshare);
                startActivity(intent);
            }
        });
    }

    /**
     * Tag the ad base class uses for this screen; the back-ad tag below has the same value.
     */
    @Override
    protected String getAppOpenTag() {
        return "share_act";
    }

    @Override
    protected String getBackAdTag() {
        return "share_act";
    }
}
