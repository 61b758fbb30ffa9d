/*
 * Loads and shows AdMob adaptive banner ads from two sources: a single "all" ad unit and a
 * fallback chain of ad units tried one at a time. Load_Ad starts both sources when the
 * remote-config gates pass. The chain in loadAd moves to the next index when a load fails or when
 * a 30-second timeout on the shared handler fires, and stops at the first banner that loads.
 * showAd puts the "all" banner in the container if one is loaded, otherwise the chain's banner,
 * then restarts loading for the source it used. The two LiveData fields report when a banner loads
 * and when a shown banner is clicked and removed. setContext must be called before any load,
 * because every AdView is built from mContext.
 */
package com.melrenex.bestcutout.libads.admob;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.melrenex.bestcutout.libads.LogUtils;
import com.melrenex.bestcutout.libads.ScreenUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * banner list,加载列队
 * 1.加载可用的Ad显示
 */
public class AdmobBannerViewManager {

    public static int NativeClose_CODE = 34;
    /**
     * Singleton instance, created lazily by getinstance and shared by every caller.
     */
    static AdmobBannerViewManager admobLevelManager;
    String level_all = "";
    public List<BannerAdBean> adList;
    List<String> levelgroup;
    Context mContext;
    MutableLiveData<Boolean> adStateLiveData = new MutableLiveData<>();
    MutableLiveData<Boolean> adCloseLiveData = new MutableLiveData<>();
    int timeOutSeconds = 30;
    private boolean isloaded;
    private boolean isfailed;
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    public BannerAdBean ad_all;
    String strBean = "ad_all";
    int ad_show_interval = 3000;
    long showTime = 0L;
    private int ad_show_delay_ms;

    Handler handler = new Handler();


    /**
     * LiveData.setValue must run on the main thread, so the first getinstance call has to happen
     * there.
     */
    public AdmobBannerViewManager() {
        adCloseLiveData.setValue(false);
    }

    public static AdmobBannerViewManager getinstance() {
        if (admobLevelManager == null) {
            admobLevelManager = new AdmobBannerViewManager();
        }
        return admobLevelManager;
    }

    public LiveData<Boolean> getAdStateLiveData() {
        return adStateLiveData;
    }

    public LiveData<Boolean> getAdCloseLiveData() {
        return adCloseLiveData;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 设置所有level组,空列表不设置
     */
    public void setLevelgroup(List<String> levels) {
        // A null or empty list is ignored, so the previous chain stays in place.
        if (levels == null || levels.size() < 1) return;
        levelgroup = levels;

    }

    /**
     * 设置level_all
     */
    public void setLevel_all(String level_all) {
        // An equal id returns early. A null id is stored as given, and loadAdAll then skips the
        // "all" source.
        if (this.level_all != null && this.level_all.equals(level_all))
            return;
        this.level_all = level_all;
    }

    public BannerAdBean adListResult;

    //加载广告
    public void Load_Ad() {
        // Each isPositive2 call is a fresh random draw. loadAdAll and loadAdList repeat this
        // check, so with a value of 50 each of them gets past both draws only about a quarter of
        // the time.
        if (!AdmobConstants.isPositive2(AdmobConstants.ISSHOW_AD)) return;
        loadAdAll();
        loadAdList();


    }

    //加载广告
    private void loadAdList() {
        if (!AdmobConstants.isPositive2(AdmobConstants.ISSHOW_AD)) return;
        if (!AdmobConstants.isPositive(AdmobConstants.BANNER_AS)) return;
        // The chain always starts from index 0, and only when a level group has been set.
        if (levelgroup != null && levelgroup.size() > 0) {
            loadAd(0);
        }
    }

    //all
    private void loadAdAll() {
        if (!AdmobConstants.isPositive2(AdmobConstants.ISSHOW_AD)) return;
        if (!AdmobConstants.isPositive(AdmobConstants.BANNER_AS)) return;
        // A null ad_all means no "all" banner is waiting to be shown. The length check skips ids
        // that are too short to be ad unit ids, and a fresh bean is built on every call.
        if (ad_all == null && level_all != null && level_all.length() > 5) {
            Load_AllAd(new BannerAdBean(level_all, null));
        }

    }

    //加载列表
    public void loadAd(int index) {
        if (!AdmobConstants.isPositive2(AdmobConstants.ISSHOW_AD)) return;
        if (!AdmobConstants.isPositive(AdmobConstants.BANNER_AS)) return;
        // A banner that is loaded and not yet shown blocks further chain loads until showAd clears
        // isloaded.
        if (isloaded) return;
        isloaded = false;
        isfailed = false;
        if (levelgroup == null) return;
        if (index >= levelgroup.size()) return;
        // Index 0 starts a new pass, so any timeout still pending from an earlier pass is
        // cancelled. Without this, an old timeout could push the chain forward on its own.
        if (index == 0) {
            handler.removeCallbacksAndMessages(null);
        }
        // The tag is used only in log messages.
        String tag = "adlist_" + index;
        String level = levelgroup.get(index);
        BannerAdBean bean = new BannerAdBean(level, null);
        final AdView adView = new AdView(mContext);
        bean.setLoading(true);
        adView.setAdUnitId(bean.getAdId());
        adView.setAdSize(getAdSize());
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // The same view reporting loaded again is ignored.
                if (bean.getAd() == adView) {
                    return;
                }
                // Any earlier view held by the bean is detached from its container and destroyed
                // before it is replaced.
                if (bean.getAd() != null) {
                    ViewParent viewparent = bean.getAd().getParent();
                    if (viewparent != null) {
                        ((ViewGroup) viewparent).removeAllViews();
                    }
                    bean.getAd().destroy();
                }
                // Setting isloaded stops the chain, adListResult makes the banner available to
                // showAd, and clearing the handler cancels this request's timeout.
                isloaded = true;
                bean.setAd(adView);
                bean.setIsLoaded(true);
                Date now = new Date();
                bean.setLoadedTime(now.getTime());
                adListResult = bean;

                adStateLiveData.setValue(true);
                handler.removeCallbacksAndMessages(null);
                LogUtils.e("Admob_banner_view", tag + "_Loaded");

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // This request's timeout has fired if it stopped loading without a view.
                boolean istimeout = !bean.isLoading() && bean.getAd() == null;
                if (bean.getAd() != null) {
                    ViewParent viewparent = bean.getAd().getParent();
                    if (viewparent != null) {
                        ((ViewGroup) viewparent).removeAllViews();
                    }
                    bean.getAd().destroy();
                }
                // The failure path only resets state here. Whether the chain moves on depends on
                // the timeout check below.
                bean.setIsLoaded(false);
                bean.setAd(null);
                // Advances only if this request's timeout has not fired. Once it fires, the timeout
                // runnable has already moved on, and advancing here too would load the next index
                // twice.
                if (!istimeout) {
                    handler.removeCallbacksAndMessages(null);
                    isloaded = false;
                    isfailed = true;
                    loadAd(index + 1);
                }
                LogUtils.e("Admob_banner_view", tag + "_onAdFailedToLoad:   " + bean.getAdId() + "------" + loadAdError.getMessage());
            }

            @Override
            public void onAdOpened() {
                // A click consumes the banner: its state is cleared, the view is removed and
                // destroyed, and adCloseLiveData tells observers to hide the slot.
                isloaded = false;
                bean.setIsLoaded(false);
                //已经点击,隐藏广告
                if (bean.getAd() != null) {
                    ViewParent viewparent = bean.getAd().getParent();
                    if (viewparent != null) {
                        ((ViewGroup) viewparent).removeAllViews();
                    }
                    bean.getAd().destroy();
                }
                LogUtils.e("Admob_banner_view", tag + "_onAdClicked");
                adCloseLiveData.setValue(true);
                if (bean.getOnAdClickListener() != null) {
                    bean.getOnAdClickListener().onAdClicked();
                }


            }
        });

        adView.loadAd(adRequest);

        //加载超时就加载下一个
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (isloaded || isfailed) return;
                isloaded = false;
                bean.setLoading(false);
                loadAd(index + 1);
            }
        };
        // 30 × 1000 gives a 30 000 ms wait for each chain entry.
        handler.postDelayed(mRunnable, timeOutSeconds * 1000);
    }

    /**
     * The size is computed for the current orientation, so banners loaded before a rotation keep
     * their old height.
     */
    private AdSize getAdSize() {
        // Use the screen width as the ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, ScreenUtil.screenWidth(mContext));
    }


    /**
     * 加载单个广告
     *
     * @param bean 要加载的广告
     */
    public void Load_AllAd(BannerAdBean bean) {
        if (bean.equals(adList)) {
            strBean = "adList";
        }
        LogUtils.e("Admob_banner_view", strBean + ":   " + bean.getAdId());
        // A bean that is already loading or loaded is not requested again.
        if (bean.isLoading() || bean.getIsLoaded()) return;
        bean.setLoading(true);
        final AdView adView = new AdView(mContext);
        bean.setLoading(true);
        adView.setAdUnitId(bean.getAdId());
        adView.setAdSize(getAdSize());
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (bean.getAd() == adView) {
                    return;
                }
                if (bean.getAd() != null) {
                    ViewParent viewparent = bean.getAd().getParent();
                    if (viewparent != null) {
                        ((ViewGroup) viewparent).removeAllViews();
                    }
                    bean.getAd().destroy();
                }

                bean.setAd(adView);
                bean.setIsLoaded(true);
                Date now = new Date();
                bean.setLoadedTime(now.getTime());
                // ad_all is published only after a successful load, and that is what showAd
                // checks.
                ad_all = bean;

                adStateLiveData.setValue(true);
                LogUtils.e("Admob_banner_view", strBean + "_Loaded");

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed "all" load is not retried here. The next loadAdAll call, from Load_Ad
                // or showAd, starts a new request.
                if (bean.getAd() != null) {
                    ViewParent viewparent = bean.getAd().getParent();
                    if (viewparent != null) {
                        ((ViewGroup) viewparent).removeAllViews();
                    }
                    bean.getAd().destroy();
                }
                bean.setIsLoaded(false);
                bean.setAd(null);
                LogUtils.e("Admob_banner_view", strBean + "_onAdFailedToLoad:   " + bean.getAdId() + "------" + loadAdError.getMessage());


            }

            @Override
            public void onAdOpened() {
                LogUtils.e("Admob_banner_view", strBean + "_onAdClicked");
                //已经点击,隐藏广告
                bean.setIsLoaded(false);
                if (bean.getAd() != null) {
                    ViewParent viewparent = bean.getAd().getParent();
                    if (viewparent != null) {
                        ((ViewGroup) viewparent).removeAllViews();
                    }
                    bean.getAd().destroy();
                }
                adCloseLiveData.setValue(true);

                if (bean.getOnAdClickListener() != null) {
                    bean.getOnAdClickListener().onAdClicked();
                }
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * ViewGroup显示
     */
    public boolean showAd(ViewGroup viewGroup, String type) {
        return showAd(viewGroup, type, true);
    }

    /**
     * ViewGroup显示
     */
    public boolean showAd(ViewGroup viewGroup, String type, boolean isLoadNew) {
        //检测结果是否可以显示广告
        LogUtils.e("Admob_banner_view", "show");
        View view;
        // The "all" banner takes priority. The chain result is used only when no "all" banner is
        // ready.
        if (this.ad_all != null && this.ad_all.getAd() != null && this.ad_all.getIsLoaded()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("adshowloc", type + "_adall");
            // The Flurry event records the caller's location with a suffix that says which source
            // filled it.
            FlurryAgent.logEvent("adshowloc", map);

            view = this.ad_all.getAd();
            //包含先删除
            ViewParent viewparent = view.getParent();
            // An Android View with a parent cannot be added to another container, so the banner is
            // first detached from wherever it was.
            if (viewparent != null) {
                ((ViewGroup) viewparent).removeAllViews();
            }
            viewGroup.removeAllViews();
            viewGroup.addView(view);
            // Clearing ad_all both consumes the banner and lets loadAdAll pass its null check to
            // fetch the next one.
            this.ad_all.setIsLoaded(false);
            this.ad_all = null;
            loadAdAll();
            LogUtils.e("Admob_NaAdmob_banner_viewtive_view", "show all");
            return true;
        } else if (this.adListResult != null && this.adListResult.getAd() != null && this.adListResult.getIsLoaded()) {
            view = this.adListResult.getAd();
            //包含先删除
            ViewParent viewparent = view.getParent();
            if (viewparent != null) {
                ((ViewGroup) viewparent).removeAllViews();
            }
            viewGroup.removeAllViews();
            viewGroup.addView(view);
            HashMap<String, String> map = new HashMap<>();
            map.put("adshowloc", type + "_adlist");
            FlurryAgent.logEvent("adshowloc", map);
            LogUtils.e("Admob_NaAdmob_banner_viewtive_view", "show list");
            // isloaded must be cleared before loadAdList runs, or loadAd(0) would return at its
            // isloaded check without loading.
            this.isloaded = false;//重置加载状态,以便继续加载列表
            this.adListResult.setIsLoaded(false);
            this.adListResult = null;
            loadAdList();
            return true;
        } else {
            // When isLoadNew is true, every cached result is dropped so Load_Ad restarts both
            // sources. When it is false, the miss is only logged.
            if (isLoadNew) {
                isloaded = false;
                ad_all = null;
                adListResult = null;
                //重新加载
                Load_Ad();
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("adshowloc", type + "_noad");
            FlurryAgent.logEvent("adshowloc", map);

        }

        return false;
    }


    /**
     * Callback with one completion method and no parameters.
     */
    public interface OnAdDelayListener {
        void onAdComplete();
    }
}
