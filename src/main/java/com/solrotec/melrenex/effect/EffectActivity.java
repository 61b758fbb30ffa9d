/*
 * Shows a two-column staggered grid of effects and opens the detail screen for the one tapped.
 * onCreate binds the views and fetches the shared effect list only when it is empty. initData then
 * merges that list with the local effects into one adapter. initHomeTopNative may later push an
 * extra tile into the same adapter once its icon has loaded. A banner is placed in adContainer
 * whenever the ad-close LiveData emits, and a tap logs analytics before starting
 * EffectDetailActivityNew with the effect and the origin list.
 */
package com.solrotec.melrenex.effect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.flurry.android.FlurryAgent;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.ad.SysAdConfig;
import com.solrotec.melrenex.analytics.FirebaseAnalyticsUtil;
import com.solrotec.melrenex.util.PointEventUtil;
import com.melrenex.bestcutout.libads.BaseAdActivity;
import com.melrenex.bestcutout.libads.admob.AdmobBannerViewManager;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;
import com.melrenex.bestcutout.libads.rec.RecBean;
import com.melrenex.bestcutout.libads.rec.RecUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class EffectActivity extends BaseAdActivity implements View.OnClickListener {

    private Context mContext;
    private View backView, saveView;
    private RecyclerView mRecyclerView;
    private EffectLibAdapter mLibAdapter;
    private StaggeredGridLayoutManager layoutManager;
    private FrameLayout adContainer;
    private boolean adIsShow;

    private WBEffectRes selectCurrent;
    WBEffectRes mAdPlaceHolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        mContext = this;
        initView();

        // The fetch runs only for an empty shared list, so later visits reuse what EffectLibData
        // already holds; initData reads the list right after in both cases.
        if (EffectLibData.getInstance().getEffects().size() == 0) {
            EffectLibData.getInstance().getData(EffectActivity.this);
        }
        initData();
        initHomeTopNative();
        PointEventUtil.logFilter("Filters_new");
    }

    void initView() {
        findViewById(R.id.nonet).setVisibility(View.GONE);
        backView = findViewById(meltavik.best.libcamera.R.id.btn_back);
        backView.setOnClickListener(this);
        saveView = findViewById(R.id.btn_effectsave);
        saveView.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.cy_content);
        // Two vertical columns with gap handling off, so the layout does not move items between
        // columns by itself; the idle listener below does that re-balancing instead.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(layoutManager);

        final int space = DMScreenInfoUtil.dip2px(EffectActivity.this, 5);//布局边距
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Once scrolling settles, span assignments are dropped and item offsets
                // recomputed, so items re-flow into the columns and gaps left during the fling
                // close.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).invalidateSpanAssignments();
                    recyclerView.invalidateItemDecorations();
                }
            }
        });
        //设置item之间间隔样式
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Every item gets the same margin on all four sides, but items whose adapter view type
            // is 1 keep only the side margins. mLibAdapter is set only in initData; this works
            // because offsets are only requested during layout, after the adapter is attached.
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                //获取view与recyclerView的参数信息
                outRect.left = space;
                outRect.top = space;
                outRect.right = space;
                outRect.bottom = space;
                //瀑布流布局
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                int position = ((RecyclerView.LayoutParams) layoutParams).getViewLayoutPosition();
                if (mLibAdapter.getItemViewType(position) == 1) {
                    outRect.set(space, 0, space, 0);
                }
            }
        });

        adContainer = (FrameLayout) findViewById(meltavik.best.libcamera.R.id.banner_container);
        // Each emission re-runs showBannerViewAd; LiveData also replays a value it already holds
        // when observation starts, and stops delivering once this activity is destroyed.
        AdmobBannerViewManager.getinstance().getAdCloseLiveData().observe(this, aBoolean -> {
            showBannerViewAd();
        });
    }

    private void showBannerViewAd() {
        // Returns early when this screen's remote flag is off or the container already holds a
        // banner, so repeated emissions do not stack banners.
        if (!AdmobConstants.isPositive("effect_ba_as")) {
            return;
        }
        if (adContainer.getChildCount() != 0) {
            return;
        }
        adIsShow = AdmobBannerViewManager.getinstance().showAd(adContainer, "main");
        // When no banner can be shown now, an observer retries on each ad-state change and removes
        // itself after the first success; only these retries pass the extra false argument.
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
        List<WBEffectRes> effects = new ArrayList<>();
        List<WBEffectRes> list = EffectLibData.getInstance().getEffects();

        // Remote effects come first, and local effects are spliced in at index 3 when there are
        // more than three remote ones, otherwise appended. For example, 5 remote and 2 local give
        // R0 R1 R2 L0 L1 R3 R4. With no remote effects, only local ones are listed and the
        // no-network view is shown.
        if (list.size() > 0) {
            effects.addAll(list);
            if (effects.size() > 3) {
                effects.addAll(3, EffectLolalManager.getInstance().getLocalEffects());
            } else {
                effects.addAll(EffectLolalManager.getInstance().getLocalEffects());
            }
        } else {
            effects.addAll(EffectLolalManager.getInstance().getLocalEffects());
            findViewById(R.id.nonet).setVisibility(View.VISIBLE);
        }

        mLibAdapter = new EffectLibAdapter(EffectActivity.this, effects);
        mRecyclerView.setAdapter(mLibAdapter);
        mLibAdapter.setEffectItemClickLinstener(new EffectLibAdapter.EffectItemClickLinstener() {
            @Override
            public void onItemClicked(WBEffectRes effect) {
                // The tap is logged to Firebase, Flurry, the SysAdConfig click counter and
                // PointEventUtil, then the effect goes to the detail screen as a Serializable
                // extra, with from set to list to pick its logging helper.
                selectCurrent = effect;
                FirebaseAnalyticsUtil.FirebaseEvent(EffectActivity.this, "effect_detail_in");

                sendUmengDot("click", selectCurrent.getResName() + "_click");
                SysAdConfig.recordCount(EffectActivity.this, SysAdConfig.Effect_PrefName, SysAdConfig.Effect_ClickCount, false);

                PointEventUtil.logFilter("Filters_click");
                Intent i = new Intent();
                i.setClass(EffectActivity.this, EffectDetailActivityNew.class);
                i.putExtra("from", "list");
                i.putExtra("data", effect);
                EffectActivity.this.startActivity(i);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == meltavik.best.libcamera.R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    void sendUmengDot(String key, String value) {
        // Wraps one key and value in a map and logs it under the single Flurry event sucai, so
        // events differ only by key and value.
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        FlurryAgent.logEvent("sucai", map);
    }

    void initHomeTopNative() {
        // A recommendation tile is added only when the rec_as flag is on and RecUtils returns a
        // bean, and only after Glide loads the bean's icon; a failed load adds nothing.
        if (!AdmobConstants.isPositive("rec_as")) {
            return;
        }
        final RecBean bean = RecUtils.getInstance().getEffectNativeRec();
        if (bean == null) {
            return;
        }
        Glide.with(this)
                .load(bean.getIcon_link())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The placeholder effect carries the RecBean as its tag and a fixed size
                        // string. Returning true tells Glide the result was handled, so it is not
                        // delivered to the submitted target.
                        mAdPlaceHolder = new WBEffectRes();
                        mAdPlaceHolder.setImage_w_h("330_418");
                        mAdPlaceHolder.setTag(bean);
                        if (mLibAdapter != null) {
                            mLibAdapter.refreshAdList(mAdPlaceHolder);
                        }
                        return true;
                    }
                })
                .submit();
    }

    @Override
    protected void onDestroy() {
        // The adapter is released before the base class tears the activity down.
        if (mLibAdapter != null) {
            mLibAdapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected String getAppOpenTag() {
        return "effect_act";
    }

    @Override
    protected String getBackAdTag() {
        return "effect_act";
    }
}
