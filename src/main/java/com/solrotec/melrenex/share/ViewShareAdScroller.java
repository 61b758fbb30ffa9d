/*
 * Builds a two-panel strip that slides an ad card in from the right edge over a preview image, and
 * slides it back out. The card appears only after its picture has loaded. initView sizes the
 * panels and starts loadNativeAd; a successful image load sets adLoaded and, 1200 ms later, calls
 * showAdView. Only showAdView and hideAdView change adShow. Each runs scaleRootLayout and two
 * translationAnimate calls together, so height and position change over the same duration. Swipes,
 * the two arrow views and a tap in the left margin all go to these two methods, which ignore a
 * call that would not change the state.
 */
package com.solrotec.melrenex.share;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.nordavia.libfuncview.utils.LogUtils;
import com.solrotec.melrenex.util.PointEventUtil;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;
import com.melrenex.bestcutout.libads.rec.RecBean;
import com.melrenex.bestcutout.libads.rec.RecUtils;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class ViewShareAdScroller extends FrameLayout {

    private final static String TAG="ViewShareAdScroller";

    private Context mContext;

    private FrameLayout ly_root;
    private View vImgmain;
    private View vAdmain;

    /**
     * Leftward translationX in pixels that moves the ad panel from its off-screen start to its
     * shown position; the image panel moves by imgscrollx at the same time.
     */
    private int adscrollx;
    private int imgscrollx;

    private View toLeft;
    private View toRight;

    /**
     * Collapsed and expanded heights of ly_root in dp; every use converts them with dip2px, and
     * scaleRootLayout animates between them.
     */
    private int minHeight;
    /**
     * Duration in ms shared by the height animation and both slide animations, so all three finish
     * together.
     */
    private long mAnimationDuration = 300;
    private int maxHeight;

    private boolean adShow = false;
    private Animation rootAnimation;
    /**
     * Set when a height animation starts and cleared on its last frame; onTouchEvent ignores
     * swipes while it is true.
     */
    private boolean isAnimationRunning = false;

    /**
     * Coordinates of the last ACTION_DOWN, used as the reference for swipe distance and for the
     * left-margin tap check.
     */
    private float px,py;

    /**
     * Stays false until the ad image has loaded and the 1200 ms delay has passed; until then
     * showAdView does nothing.
     */
    private boolean adLoaded = false;

    private FrameLayout ly_share_ad_native_container;

    /**
     * Margin in dp left on each side of the shown ad panel; it is also the width of the left-edge
     * tap zone.
     */
    private float adviewmargin = 32f;

    /**
     * minHeight and maxHeight are in dp. initView runs inside a try, so an exception thrown there
     * does not escape the constructor.
     */
    public ViewShareAdScroller(Context context,  int minHeight, int maxHeight) {
        super(context);
        mContext = context;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        try {
            initView();
        }catch (Exception e){
        }
    }

    private ImageView shareBmpPreview;

    private void initView() {

        LayoutInflater mInflater = null;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_share_ad_scroller, this, true);

        ly_root=(FrameLayout)findViewById(R.id.ly_ad_root);
        vImgmain=findViewById(R.id.ly_imgmain);
        vAdmain=findViewById(R.id.ly_admain);

        toLeft = findViewById(R.id.toleft);
        toLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAdView();
            }
        });

        toRight = findViewById(R.id.toright);
        toRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdView();
            }
        });
        // Both arrows start hidden: toLeft is visible only while the ad is shown, and toRight
        // appears only after the ad has been hidden.
        toLeft.setVisibility(INVISIBLE);
        toRight.setVisibility(INVISIBLE);


        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DMScreenInfoUtil.dip2px(mContext,minHeight));
        ly_root.setLayoutParams(lp);

        // The ad panel is the screen width minus adviewmargin on both sides.
        int adWidth = DMScreenInfoUtil.screenWidth(mContext) -
                DMScreenInfoUtil.dip2px(mContext,adviewmargin*2);

        FrameLayout.LayoutParams alp = new FrameLayout.LayoutParams(adWidth,
                LayoutParams.MATCH_PARENT, Gravity.LEFT);

        // A left margin of one full screen width places the ad panel just past the right edge
        // until it is translated.
        alp.leftMargin =  DMScreenInfoUtil.screenWidth(mContext);
        vAdmain.setLayoutParams(alp);

        // Sliding left by half the screen plus half the ad width centres the panel. At 1080 px
        // wide and density 3, the margin is 96 px and adWidth is 888, so adscrollx = 540 + 444 =
        // 984; the left edge moves from 1080 to 96, leaving 96 px on each side.
        adscrollx = DMScreenInfoUtil.screenWidth(mContext)/2+adWidth/2;

        // The image panel shifts left by half the screen plus 100 dp, e.g. 540 + 300 = 840 px at
        // density 3.
        imgscrollx = DMScreenInfoUtil.screenWidth(mContext)/2+DMScreenInfoUtil.dip2px(mContext,100f) ;

        shareBmpPreview=(ImageView) findViewById(R.id.iv_share_bmp_preview);

        ly_share_ad_native_container = (FrameLayout) findViewById(R.id.ly_sharescroller_ad_container);

        loadNativeAd();

    }

    /**
     * Returning true claims every event, so this view keeps receiving MOVE and UP for any gesture
     * whose DOWN it got.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {

            px = event.getX();
            py = event.getY();

        }else if (action == MotionEvent.ACTION_MOVE) {

            float offy = Math.abs(event.getY()-py);
            float offx = Math.abs(event.getX()-px);

            // Only moves that are more horizontal than vertical count as swipes.
            if (offy<offx){

                // A swipe fires once it passes 50 px, and never during a height animation. Later
                // MOVE events in the same gesture do nothing, because show and hide ignore a
                // repeat of the current state.
                if (offx > 50 && !isAnimationRunning) {

                    int move_type = -1;

                    // Dragging right hides the ad and dragging left pulls it in, matching a panel
                    // that enters from the right edge.
                    if (event.getX() > px) {
                        move_type = 0;
                    } else if (event.getX() < px) {
                        move_type = 1;
                    }

                    if (move_type == 0) {
                        hideAdView();
                    }else if (move_type == 1){
                        showAdView();
                    }
                }
            }

        }else if (action == MotionEvent.ACTION_UP) {


            float ex = event.getX();

            // A gesture that both starts and ends within adviewmargin dp of the left edge, the
            // strip left of the shown ad panel, hides the ad.
            if (ex <DMScreenInfoUtil.dip2px(mContext,adviewmargin) && px < DMScreenInfoUtil.dip2px(mContext,adviewmargin)){

                hideAdView();

            }

        }

        return true;
    }


    /**
     * Requires a loaded ad that is not already shown. Grows the root to maxHeight and slides both
     * panels left from 0; the covered preview stops taking clicks.
     */
    private void showAdView(){

        if (!adLoaded || adShow) {
            return;
        }else {
            adShow = true;
            toLeft.setVisibility(VISIBLE);
            toRight.setVisibility(INVISIBLE);
            shareBmpPreview.setClickable(false);

            scaleRootLayout(minHeight, maxHeight);

            translationAnimate(vAdmain, 0, -adscrollx);
            translationAnimate(vImgmain, 0, -imgscrollx);


        }
    }


    /**
     * Reverses showAdView: shrinks the root to minHeight, slides both panels from their shown
     * offsets back to 0, re-enables preview clicks and shows toRight so the ad can be brought
     * back.
     */
    private void hideAdView(){

        if (!adShow){
            return;
        }else {

            adShow = false;
            toLeft.setVisibility(INVISIBLE);
            toRight.setVisibility(VISIBLE);
            shareBmpPreview.setClickable(true);
            scaleRootLayout(maxHeight, minHeight);

            translationAnimate(vAdmain, -adscrollx,0);
            translationAnimate(vImgmain, -imgscrollx, 0);

        }
    }


    /**
     * fromX and toX are absolute translationX values, not deltas, which is why show starts from 0
     * and hide starts from the negative offset.
     */
    private void translationAnimate(View view,float fromX,float toX){

        ObjectAnimator cn = ObjectAnimator.ofFloat(view, "translationX",fromX,toX);

        AnimatorSet as = new AnimatorSet();

        as.setDuration(mAnimationDuration);

        as.setInterpolator(new LinearInterpolator());
        as.playTogether( cn);

        as.start();
    }

    /**
     * 广告布局放大或缩小
     */
    private void scaleRootLayout(final float fromHeight,final float toHeight) {

        // Each frame replaces ly_root's layout params with a height interpolated linearly in dp
        // and then converted to pixels; from 100 to 300 at interpolatedTime 0.5 gives 200 dp. Both
        // branches compute the same value, one for each direction.
        rootAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // The final frame, at interpolatedTime 1, releases the swipe lock set at the end
                // of this method.
                if (interpolatedTime == 1) {
                    isAnimationRunning = false;
                }

                if (fromHeight < toHeight) {

                    float height = fromHeight + interpolatedTime * (toHeight - fromHeight);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DMScreenInfoUtil.dip2px(mContext,height));
                    ly_root.setLayoutParams(lp);

                }else {

                    float height = fromHeight - interpolatedTime*(fromHeight - toHeight);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DMScreenInfoUtil.dip2px(mContext,height));
                    ly_root.setLayoutParams(lp);

                }

            }
        };

        rootAnimation.setDuration(mAnimationDuration);

        startAnimation(rootAnimation);

        isAnimationRunning = true;
    }

    /**
     * Returns the preview view for the shared bitmap; showAdView and hideAdView toggle whether it
     * is clickable.
     */
    public ImageView getShareBmpPreview() {
        return shareBmpPreview;
    }



    /**
     * Does nothing unless the "rec_as" flag is positive and RecUtils supplies a share
     * recommendation; only then is an ImageView added to the container.
     */
    public void loadNativeAd(){

        if (AdmobConstants.isPositive("rec_as")) {

            ImageView view = new ImageView(mContext);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RecBean bean = RecUtils.getInstance().getShareNativeRec();

            if (bean == null){
                return;
            }

            ly_share_ad_native_container.addView(view);

            // On success, logs the show event and, 1200 ms later on a Handler of the calling
            // thread, sets adLoaded and slides the ad in. A failed load leaves adLoaded false, so
            // the ad never shows.
            SimpleTarget simpleTarget = new SimpleTarget<Drawable>() {

                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    PointEventUtil.logAppRecEvent("sharenative", bean.getName() + "_show");
                    view.setImageDrawable(drawable);
                    LogUtils.e("zlh","share native loaded");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adLoaded = true;
                            showAdView();
                        }
                    },1200);

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }
            };


            // The icon at bean.getIcon_link is fetched with DiskCacheStrategy.ALL, so repeat loads
            // of the same link can be served from disk.
            Glide.with(this).applyDefaultRequestOptions(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .load(bean.getIcon_link()).into(simpleTarget);

            // Tapping the ad logs a click and opens the bean's target through ACTION_VIEW.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PointEventUtil.logAppRecEvent("sharenative", bean.getName() + "_click");
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getTarget())));
                }
            });

        }

    }

}
