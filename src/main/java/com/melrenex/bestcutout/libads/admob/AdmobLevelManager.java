/*
 * Loads and shows AdMob interstitial ads from an "all" ad unit and a chain of ad units. The chain
 * is tried one unit at a time, with a 30-second timeout on a main-looper handler, and loadedAd
 * holds the first chain ad that loads. showAd limits how often ads are shown, shows a loading
 * dialog, and after a short delay calls showAdNoLoading, which prefers the chain ad over the "all"
 * ad and reports the close to the caller's AdListener. setContext, setLevelgroup and setLevel_all
 * must be called before Load_Ad, or every load returns early.
 */
package com.melrenex.bestcutout.libads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.melrenex.bestcutout.libads.LoadingDialog;
import com.melrenex.bestcutout.libads.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdmobLevelManager {
    public static int noclicktimes = 5;
    static AdmobLevelManager admobLevelManager;
    List<InterstitialAdBean> adList;
    List<String> levelgroup;
    Context mContext;

    int timeOutSeconds = 30;
    boolean istimeout = false;
    Runnable mRunnable;
    //加载成功
    InterstitialAdBean loadedAd;


    public static AdmobLevelManager getinstance() {
        if (admobLevelManager == null) {
            admobLevelManager = new AdmobLevelManager();
        }
        return admobLevelManager;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 设置所有level组
     */
    public void setLevelgroup(List<String> levels) {
        // An equal list returns early and keeps the existing beans and their load state. Any other
        // list rebuilds adList with one new bean per level id.
        if (levelgroup != null && levelgroup.equals(levels))
            return;

        levelgroup = levels;
        if (adList == null) {
            adList = new ArrayList<>();
        } else {
            adList.clear();
        }
        for (String levelId : levelgroup) {
            adList.add(new InterstitialAdBean(levelId));
        }

    }

    String level_all;

    /**
     * 设置level_all
     */
    public void setLevel_all(String levelid) {
        // A new "all" bean is built only when none exists or the id changes, so a loaded "all" ad
        // survives repeated calls with the same id.
        if (ad_all != null && level_all != null && level_all.equals(levelid))
            return;
        level_all = levelid;
        ad_all = new InterstitialAdBean(level_all);
    }

    //加载列表
    public void loadAd(int index) {
        if (!AdmobConstants.isPositive2(AdmobConstants.ISSHOW_AD)) return;
        if (mContext == null) return;
        if (adList == null) {
            return;
        }

        if (index >= adList.size()) return;

        if (index == 0) {
            mHandler.removeCallbacksAndMessages(null);
        }
        //检测当前单图是否已经加载OK
        InterstitialAdBean bean = adList.get(index);
        // A bean that is still loading stops the chain at this index. A bean that is already
        // loaded becomes loadedAd without a new request.
        if (bean.isLoading()) return;
        if (bean.isLoaded() && bean.getAd() != null) {
            loadedAd = bean;
            return;
        }
        //load广告
        bean.setIsLoading();
        InterstitialAd.load(mContext, bean.getAdId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                bean.setAd(ad);
                loadedAd = bean;
                // mRunnable is assigned right after the load starts, so this removes whichever
                // timeout the field holds when the callback runs.
                if (!istimeout)
                    mHandler.removeCallbacks(mRunnable);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                bean.setAd(null);
                // The chain moves on only if the timeout has not fired yet. Once it has, the
                // runnable has already loaded the next index, and advancing here too would request
                // that index twice.
                if (!istimeout) {
                    mHandler.removeCallbacks(mRunnable);
                    loadAd(index + 1);
                }
            }
        });
        //加载超时就加载下一个
        mRunnable = () -> {
            istimeout = true;
            loadAd(index + 1);
        };
        istimeout = false;
        mHandler.postDelayed(mRunnable, timeOutSeconds * 1000L);
    }

    /**
     * Because this handler uses the main looper, timeouts run on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());


    int ad_show_interval = 3 * 1000;
    long showTime = 0L;
    long ad_show_delay_ms = 1500;
    Handler handler = new Handler();

    /**
     * 显示插屏广告
     */
    public boolean showAd(Activity activity, AdListener listener, String key) {
        // Every call sets the delay to 100 ms, so the dialog stays up for about 100 ms before the
        // ad shows.
        ad_show_delay_ms = 100;
        if (ad_show_interval == 0) ad_show_interval = 100;
        // Example: after an ad shown at time t, a call at t + 2000 ms gives 2000 < 3000 and
        // returns false.
        if (new Date().getTime() - showTime < ad_show_interval) {
            LogUtils.e("Admob_Native", "show_Interval");
            return false;
        }
        // The method goes on if either the chain ad or the "all" ad is ready. Only when neither is
        // ready does it reload and report a miss.
        if (loadedAd == null || !loadedAd.isLoaded() || loadedAd.getAd() == null) {
            //都没有可用广告时重新加载
            if (ad_all == null || !ad_all.isLoaded() || ad_all.getAd() == null) {
                Load_Ad();
                HashMap<String, String> map = new HashMap<>();
                map.put("intadshowloc", key + "_noad");
                FlurryAgent.logEvent("intadshowloc", map);

                return false;
            }
        }
        // showTime is stamped before the delayed show, so the 3-second interval counts from this
        // request.
        showTime = new Date().getTime();
        final LoadingDialog dialog = new LoadingDialog.LoadingDialogBuilder(activity).setMessage("Loading AD...").setCancelable(false).create();
        try {
            // If showing the dialog throws, the exception is swallowed and the ad is still shown
            // after the delay.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.postDelayed(() -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // showAdNoLoading checks availability again, because an ad may have been consumed
            // during the delay.
            showAdNoLoading(listener, activity);
        }, ad_show_delay_ms);
        HashMap<String, String> map = new HashMap<>();
        map.put("intadshowloc", key + "_showad");
        FlurryAgent.logEvent("intadshowloc", map);
        return true;
    }

    public void Load_Ad() {
        if (!AdmobConstants.isPositive2(AdmobConstants.ISSHOW_AD)) return;
        if (!AdmobConstants.isPositive(AdmobConstants.INTER_AS)) return;
        // The "all" unit is loaded only when its id is longer than 5 characters.
        if (ad_all != null && ad_all.getAdId() != null && ad_all.getAdId().length() > 5) {

            loadAd();
        }
        if (adList != null && adList.size() > 0) {
            loadAd(0);
        }
    }

    InterstitialAdBean ad_all;

    public void loadAd() {
        if (!AdmobConstants.isPositive2(AdmobConstants.ISSHOW_AD)) return;
        if (mContext == null) return;
        if (ad_all == null || ad_all.isLoading() || ad_all.isLoaded()) return;
        ad_all.setIsLoading();
        InterstitialAd.load(mContext, ad_all.getAdId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad_all.setAd(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                ad_all.setAd(null);
            }
        });
    }


    public void showAdNoLoading(AdListener listener, Activity activity) {
        try {
            InterstitialAdBean adBean = null;
            // The chain ad is preferred; the "all" ad is used only as a fallback.
            if (loadedAd != null && loadedAd.isLoaded() && loadedAd.getAd() != null) {
                adBean = loadedAd;
            } else if (ad_all != null && ad_all.isLoaded() && ad_all.getAd() != null) {
                adBean = ad_all;
            }

            if (adBean != null && adBean.isLoaded() && adBean.getAd() != null) {
                    InterstitialAd ad = adBean.getAd();
                    // The bean's ad is cleared before show, so the same interstitial cannot be
                    // handed out twice.
                    adBean.setAd(null);
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            if (listener != null) {
                                listener.onAdClosed();
                            }
                        }

                        /**
                         * Called when ad dismissed events.
                         */
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (listener != null) {
                                listener.onAdClosed();
                            }
                        }
                    });

                    ad.show(activity);

            } else {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        } catch (Exception error) {
        }
    }


}
