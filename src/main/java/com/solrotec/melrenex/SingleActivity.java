/*
 * Editing screen built on SnapPicMain2Activity. On create it hands every loadable font typeface to
 * the text tool, preloads effect and sticker data, and logs an open event keyed on the "from"
 * extra ("edit" or "camera"). When the base class passes a finished bitmap to onShareImpl, it is
 * saved as PNG under DCIM behind a progress dialog. On success ShareActivity opens with the saved
 * URI, path and width, and the isSave flag, reset in onResume, limits that to once per visit. The
 * bottom bar also gets a remotely chosen recommendation icon whose taps open a detail screen.
 */
package com.solrotec.melrenex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mirino.libstickercollage.stickervertical.sticker.StickerDataWrapper;
import com.nordavia.libfuncview.effect.onlinestore.resource.EffectDataWrapper;
import com.nordavia.snappic.activity.SnapPicMain2Activity;
import com.nordavia.snappic.manager.BottomBarManager;
import com.nordavia.snappic.widget.BottomBar;
import com.solrotec.melrenex.cutouteffect.bean.PicsjoinAd;
import com.solrotec.melrenex.share.AsyncSaveToSdImplNew;
import com.solrotec.melrenex.share.SaveToSDNew;
import com.solrotec.melrenex.util.PointEventUtil;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;
import com.melrenex.bestcutout.libads.rec.RecBean;
import com.melrenex.bestcutout.libads.rec.RecDetailActvity;
import com.melrenex.bestcutout.libads.rec.RecUtils;

import java.util.LinkedList;
import java.util.List;

import org.nordavia.instatextview.resource.manager.DMFontManager;
import org.nordavia.instatextview.textview.DMInstaTextView3;
import org.nordavia.lib.activity.DMProcessDialogFragment;
import org.nordavia.lib.bitmap.output.save.DMSaveDIR;

public class SingleActivity extends SnapPicMain2Activity implements View.OnClickListener {

    /**
     * Overwritten in onCreate by the "from" extra, which can be null. Every check here tests
     * isEmpty first, so a null value simply matches neither branch.
     */
    String from = "";
    private ImageView bannerImg;
    private View ly_banner;
    private ImageView image_gift_anim;

    /**
     * Guards the save callback so ShareActivity opens only once until onResume resets the flag.
     */
    boolean isSave = false;
    boolean finish = false;

    private PicsjoinAd mBannerPicsJoinAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Only non-null typefaces are kept, so the list can be shorter than the font count.
        List<Typeface> tfList = new LinkedList<Typeface>();
        DMFontManager fm = new DMFontManager(this);
        int fontcount = fm.getCount();
        for (int i = 0; i < fontcount; i++) {
            Typeface tf = fm.getRes(i).getFontTypeface(getApplicationContext());
            if (tf != null) {
                tfList.add(tf);
            }
        }
        // The list is stored statically on DMInstaTextView3, so it is shared by every instance of
        // that view.
        DMInstaTextView3.setTfList(tfList);

        // A failure in either preload is ignored and the screen still opens.
        try {
            EffectDataWrapper.getInstance(this).getData(this);
            StickerDataWrapper.getInstance().getData(this);
        } catch (Exception e) {

        }

        from = getIntent().getStringExtra("from");

        // Any other or missing "from" value logs nothing. The camera branch logs "Edit_new"
        // through logCameta.
        if (!TextUtils.isEmpty(from) && from.equals("edit")) {
            PointEventUtil.logEdit("Edit_new");
        } else if (!TextUtils.isEmpty(from) && from.equals("camera")) {
            PointEventUtil.logCameta("Edit_new");
        }

    }

    @Override
    public void onShareImpl(final Bitmap bitmap) {
        super.onShareImpl(oriBitmap);
        goShareAct(bitmap);
    }

    /**
     * Shows the progress dialog before the asynchronous save starts. Both the done and the
     * exception callbacks dismiss it; progress updates are ignored.
     */
    private void goShareAct(final Bitmap result) {
        showProcessDialog();

        if (!TextUtils.isEmpty(from) && from.equals("edit")) {
            PointEventUtil.logEdit("Edit_save_button_new");
        } else if (!TextUtils.isEmpty(from) && from.equals("camera")) {
            PointEventUtil.logCameta("Camera_edit_save");
        }
        SaveToSDNew.saveImage(getApplicationContext(), result, DMSaveDIR.DCIM, Bitmap.CompressFormat.PNG, new AsyncSaveToSdImplNew.SaveDoneListener() {
            @Override
            public void onSaveDone(final String filePath, final Uri contentUri) {
                dismissProcessDialog();

                // A second completion in the same visit only dismisses the dialog. onResume clears
                // the flag, so coming back from the share screen allows another save.
                if (isSave) {
                    return;
                }

                isSave = true;

                Intent intent = new Intent(SingleActivity.this, ShareActivity.class);
                // The content URI travels as a string, along with the file path and bitmap width.
                // "from" is forwarded only when it was "edit" or "camera".
                intent.putExtra("keyShareBmp", contentUri.toString());
                intent.putExtra("shareBmpWidth", result.getWidth());
                intent.putExtra("keyShareBmpPath", filePath);
                if (!TextUtils.isEmpty(from) && from.equals("edit")) {
                    intent.putExtra("from", "edit");
                } else if (!TextUtils.isEmpty(from) && from.equals("camera")) {
                    intent.putExtra("from", "camera");
                }

                startActivity(intent);
                // Zero resource ids turn off the enter and exit animations for this transition.
                overridePendingTransition(0, 0);
            }

            @Override
            public void onSavingException(Exception e) {
                dismissProcessDialog();
            }

            @Override
            public void onSavingProgress(int percent) {
            }
        });

    }

    @Override
    public void onBackImpl() {
        super.onBackImpl();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-arms the one-shot guard used by the save callback in goShareAct.
        isSave = false;


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onBottomBarAdClick(Object object) {
        super.onBottomBarAdClick(object);
        if (object != null && object instanceof RecBean) {
            RecBean rec = (RecBean) object;
            PointEventUtil.logAppRecEvent("func", rec.getName() + "_click");
            Intent intent = new Intent(this, RecDetailActvity.class);
            intent.putExtra("from", "func");
            intent.putExtra("rec", rec);
            startActivity(intent);
        }
    }

    @Override
    protected void refreshAdData(BottomBar mBottomBar) {
        // When the remote "rec_as" switch is off, the bottom bar is left as the base class filled
        // it.
        boolean isOpenSw = AdmobConstants.isPositive("rec_as");
        if (isOpenSw) {
            RecBean ad = RecUtils.getInstance().getFunctionIconRec();
            if (ad != null) {
                // The bar gets an entry only after Glide loads the icon. Returning false on
                // failure lets Glide's normal error handling run, and no entry is added.
                Glide.with(this).load(ad.getIcon_link()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        BottomBarManager.BottomBarEntity bottomBarRec = new BottomBarManager.BottomBarEntity();
                        bottomBarRec.setAd(ad);
                        bottomBarRec.setShowText(ad.getName());
                        bottomBarRec.setIconFileName(ad.getIcon_link());
                        PointEventUtil.logAppRecEvent("func", ad.getName() + "_show");
                        mBottomBar.setData(bottomBarRec);
                        // Replaces the item click listener. Items carrying an ad go to
                        // onBottomBarAdClick; every other item goes to onFunctionClick.
                        mBottomBar.getBottomRecyclerViewAdapter().setOnRecyclerViewItemClikListener((position, data, imgIcon, tvTitle) -> {
                            if (data instanceof BottomBarManager.BottomBarEntity) {
                                BottomBarManager.BottomBarEntity tmpItem = (BottomBarManager.BottomBarEntity) data;
                                if (tmpItem.getAd() != null) {
                                    onBottomBarAdClick(tmpItem.getAd());
                                    return;
                                }
                            }
                            onFunctionClick(data);
                        });
                        // Returning true marks the resource as handled, so the target is not
                        // notified.
                        return true;
                    }
                }).submit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes any dialog already held in dlg, then shows a fresh process dialog under the tag
     * "process" with the text "Showing Ads...". Any exception, such as a commit after state is
     * saved, is swallowed.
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
                Bundle argument = new Bundle();
                argument.putString("text", "Showing Ads...");
                dlg.setArguments(argument);
            }
            dlg.show(getSupportFragmentManager(), "process");
        } catch (Exception exCP) {

        }
    }

    @Override
    protected String getAppOpenTag() {
        return "single_act";
    }

    @Override
    protected String getBackAdTag() {
        return "single_act";
    }

    @Override
    public void onClick(View v) {
    }
}
