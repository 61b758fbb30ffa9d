/*
 * Drives the home screen: it builds a top banner pager, a vertical flow of material groups and
 * four entry buttons, and sends each tap to an editor, library or gallery screen. Every entry that
 * needs device access first fills the shared scratch list mPermissionList with whatever in
 * requestPermissions is missing. If anything is missing, it asks the system with a request code,
 * and onRequestPermissionsResult resumes the same destination once all are granted. onCreate must
 * run initView before initHOmeBanner, and initHOmeBanner before initHomeTopNative, because later
 * steps read views and the adapter that earlier ones assign. A Handler advances the banner every
 * five seconds while the activity is resumed, and screens started with request code 11 report back
 * through onActivityResult, which opens a one-picture gallery leading to SingleActivity.
 */
package com.solrotec.melrenex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.flurry.android.FlurryAgent;
import com.mirino.libstickercollage.stickervertical.sticker.StickerDataWrapper;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.ui.MaterialLibraryActivity;
import com.mirino.libstickercollage.stickervertical.ui.StickerMaterialDetailActivity;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.photoeditor.photoeffect.filter.stickers.gallery.view.GalleryActivity;
import com.nordavia.libfuncview.effect.onlinestore.OLSEffectActivity;
import com.nordavia.libfuncview.effect.onlinestore.resource.EffectDataWrapper;
import com.nordavia.libfuncview.effect.onlinestore.resource.WBEMaterialRes;
import com.solrotec.melrenex.analytics.FirebaseAnalyticsUtil;
import com.solrotec.melrenex.cutouteffect.CutOutEffectListActivity;
import com.solrotec.melrenex.cutouteffect.CutOutEffectSlideActivity;
import com.solrotec.melrenex.cutouteffect.CutoutEffectLibData;
import com.solrotec.melrenex.cutouteffect.PicsjoinAdController;
import com.solrotec.melrenex.effect.EffectActivity;
import com.solrotec.melrenex.effect.EffectDetailActivityNew;
import com.solrotec.melrenex.effect.EffectLibData;
import com.solrotec.melrenex.effect.EffectLolalManager;
import com.solrotec.melrenex.effect.WBEffectRes;
import com.solrotec.melrenex.home.HomeBannerData;
import com.solrotec.melrenex.home.HomeBannerItem;
import com.solrotec.melrenex.home.HomeDataWrapper;
import com.solrotec.melrenex.home.HomeGroup;
import com.solrotec.melrenex.home.HomeGroupComparator;
import com.solrotec.melrenex.home.HomeGroupItem;
import com.solrotec.melrenex.home.HomeMaterial;
import com.solrotec.melrenex.home.HomeTopViewPagerIndicator;
import com.solrotec.melrenex.rate.RateAgent;
import com.solrotec.melrenex.rate.RateUtils;
import com.solrotec.melrenex.util.PointEventUtil;
import com.solrotec.melrenex.util.UmengPointUtils;
import com.melrenex.bestcutout.libads.AdUtils;
import com.melrenex.bestcutout.libads.BaseAdActivity;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;
import com.melrenex.bestcutout.libads.rec.RecBean;
import com.melrenex.bestcutout.libads.rec.RecUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class MainActivity extends BaseAdActivity {

    /**
     * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult
     * matches on them to decide which screen to open after a grant, so each must stay distinct
     * from the others and from the code 99 used by the home flow.
     */
    public static int CODE_FOR_SINGLE = 0;
    public static int CODE_FOR_SKETCH = 1;
    public static int CODE_FOR_CAMERA = 2;
    public static int CODE_FOR_Cut = 3;
    public static int CODE_FOR_BLUR = 4;

    /**
     * Permissions checked before every image or camera entry. onCreate replaces this array on API
     * 33 and later with READ_MEDIA_IMAGES and CAMERA, so every check reads whichever array is
     * current at tap time.
     */
    String[] requestPermissions =   {
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Scratch list shared by every click handler and by onRequestPermissionsResult. Each user
     * clears it and then fills it with the permissions still missing, so its contents only mean
     * something right after that fill.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Vertical container holding one HomeMaterial per home group; assigned in initHomeGroup and
     * read by onResume and initFlowRec.
     */
    LinearLayout content_flow;

    private View mHomeBkgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Ad setup failures are swallowed so the home screen still builds if the ad calls throw.
        try {
            AdUtils.getInstance().initLevelAd();
            AdUtils.getInstance().initBannerAd(true);
        } catch (Exception e) {

        }
        // TIRAMISU is API 33, where image reads use READ_MEDIA_IMAGES instead of the external
        // storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
        }
        // initView must run before initHOmeBanner, because initHOmeBanner hides topview_default,
        // which only initView assigns.
        initView();

        if (!isFinishing() || ! isDestroyed()) {
            RateAgent rateAgent = new RateAgent(true, false);
            rateAgent.showRateDialog(this);
        }

        // Requests network data for the listed tag; any exception is ignored.
        try {
            String[] tags = {"squarepicgallery"};
            PicsjoinAdController.getInstance().getNetData(this, tags);
        } catch (Exception e) {
        }

        // These loaders share one try block, so an exception in one skips every loader after it.
        // The home rows' lookups by id read what these load.
        try {
            EffectLolalManager.getInstance().initLocalData();
            EffectLibData.getInstance().getData(this);
            CutoutEffectLibData.getInstance().getData(this);
            EffectDataWrapper.getInstance(this).getData(this);
        } catch (Exception e) {
        }

        // Order matters here: initHomeGroup assigns content_flow, which initFlowRec inspects, and
        // initHOmeBanner creates the indicator and adapter that initHomeTopNative replaces. An
        // exception in any step skips the steps after it and is only printed.
        try {
            initHomeGroup();
            initHOmeBanner();
            initHomeTopNative();
            initFlowRec();
        }catch (Exception e){
            e.printStackTrace();
        }

        RateUtils.setOldUserFlag(this);

        loadApplovin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner auto-advance while the activity is not in the foreground; onResume
        // restarts it.
        loopHandler.removeCallbacks(loopRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each HomeMaterial row is told to refresh its data on every return to this screen; then
        // the auto-advance timer is restarted.
        if (content_flow.getChildCount() > 0) {
            for (int i = 0; i < content_flow.getChildCount(); i++){
                View child = content_flow.getChildAt(i);
                if (child  instanceof HomeMaterial) {
                    HomeMaterial itemView = (HomeMaterial) child;
                    itemView.notifyDataSetChanged();
                }
            }
        }

        loopHandler();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        // Opens SettingActivity with no permission check.
        findViewById(R.id.main_btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        // Fallback banner image, left visible when the banner list is empty. Its tap runs the same
        // blur flow as a "blur" banner in mClickCallback and requests with CODE_FOR_BLUR, so a
        // grant continues into toSingleBlur. Both events are logged on every tap, whether or not
        // permissions were already held.
        topview_default = (ImageView)findViewById(R.id.topview_default);
        topview_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionList.clear();
                for (int i = 0; i < requestPermissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(requestPermissions[i]);
                    }
                }
                if (mPermissionList.size() == 0) {
                    toSingleBlur();
                } else {
                    String[]p = new String[mPermissionList.size()];
                    mPermissionList.toArray(p);
                    ActivityCompat.requestPermissions(MainActivity.this, p, CODE_FOR_BLUR);
                }

                FirebaseAnalyticsUtil.FirebaseEvent(MainActivity.this, "effect_list_in");
                UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "banner", "default_effect_lib");
            }
        });

        mHomeBkgView = findViewById(R.id.view_home_bkg);

        // Making the background view focusable and requesting focus gives it the initial focus
        // instead of another view on the page.
        mHomeBkgView.setFocusable(true);
        mHomeBkgView.setFocusableInTouchMode(true);
        mHomeBkgView.requestFocus();

        View lySingle = findViewById(R.id.ly_home_single);
        View lyCamera = findViewById(R.id.ly_home_camera);
        View lyEffect = findViewById(R.id.ly_home_effect);
        View lyCutPaste = findViewById(R.id.ly_home_cutpaste);

        lySingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSingleClick();
            }
        });

        lyCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraClick();
            }
        });

        lyEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSketchClick();
            }
        });

        // The home cut-paste button passes from=2, which onCutPasteClick treats as the plain
        // editor entry when choosing what to log.
        lyCutPaste.setOnClickListener(v -> onCutPasteClick(2));
    }

    /**
     * Opens the single-photo editor through the gallery when every permission in
     * requestPermissions is held, logging the editor_use event only on that path. Otherwise it
     * requests the missing ones with CODE_FOR_SINGLE, and onRequestPermissionsResult calls
     * toSingle after a full grant.
     */
    public void onSingleClick() {
        mPermissionList.clear();
        for (int i = 0; i < requestPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(requestPermissions[i]);
            }
        }
        PointEventUtil.logEdit("HomeClick_Edit_new");

        if (mPermissionList.size() == 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("editor_use", "editor_main");
            FlurryAgent.logEvent("editor_use", map);
            toSingle();
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, mPermissionList.toArray(new String[mPermissionList.size()]), CODE_FOR_SINGLE);
        }
    }

    /**
     * Same check-then-open pattern for EffectActivity under CODE_FOR_SKETCH. The list event is
     * logged here on the direct path and again in onRequestPermissionsResult after a grant.
     */
    public void onSketchClick() {
        mPermissionList.clear();
        for (int i = 0; i < requestPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(requestPermissions[i]);
            }
        }
        PointEventUtil.logFilter("HomeClick_Filters_new");

        if (mPermissionList.size() == 0) {
            Intent intent = new Intent(MainActivity.this, EffectActivity.class);
            startActivity(intent);

            FirebaseAnalyticsUtil.FirebaseEvent(MainActivity.this, "effect_list_in");
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, mPermissionList.toArray(new String[mPermissionList.size()]), CODE_FOR_SKETCH);
        }
    }

    /**
     * from picks which event is logged before CutOutEffectListActivity opens: 0 for a banner tap,
     * 1 for a library "more" tap, anything else for the home button. After a grant under
     * CODE_FOR_Cut, onRequestPermissionsResult opens the list without logging any of these.
     */
    public void onCutPasteClick(int from) {
        mPermissionList.clear();
        for (int i = 0; i < requestPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(requestPermissions[i]);
            }
        }
        if (mPermissionList.size() == 0) {
            if (from == 0) {
                UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "banner", "cut_banner");
            } else if (from == 1) {
                UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "lib", "cut_lib");
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("editor_use", "editor_cut");
                FlurryAgent.logEvent("editor_use", map);
            }

            Intent intent = new Intent(MainActivity.this, CutOutEffectListActivity.class);
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, mPermissionList.toArray(new String[mPermissionList.size()]), CODE_FOR_Cut);
        }
    }

    /**
     * Opens CameraActivity when all permissions are held; otherwise requests the missing ones with
     * CODE_FOR_CAMERA.
     */
    public void onCameraClick() {
        mPermissionList.clear();
        for (int i = 0; i < requestPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(requestPermissions[i]);
            }
        }
        PointEventUtil.logCameta("HomeClick_camera_new");

        if (mPermissionList.size() == 0) {
            Intent intent = new Intent(MainActivity.this, CameraActivity.class);
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, mPermissionList.toArray(new String[mPermissionList.size()]), CODE_FOR_CAMERA);
        }
    }

    /**
     * Resumes the flow behind requestCode. It rebuilds mPermissionList from the entries whose
     * result is not PERMISSION_GRANTED and opens the destination when none are left. Otherwise it
     * hands the denied names to showPermissionDialog with the same code, so a retry comes back
     * here. Codes not listed, such as 99 from the home flow, fall straight through to super, so
     * nothing opens and the user must tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // CODE_FOR_SINGLE and CODE_FOR_BLUR share this branch, and the code then decides between
        // toSingleBlur and toSingle.
        if (requestCode == CODE_FOR_SINGLE || requestCode == CODE_FOR_BLUR) {
            mPermissionList.clear();

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }

            // Example: a CODE_FOR_BLUR request with both results granted leaves the list empty, so
            // toSingleBlur runs; the same outcome under CODE_FOR_SINGLE reaches toSingle.
            if (mPermissionList.size() == 0 && requestCode == CODE_FOR_BLUR) {
                toSingleBlur();
            } else if (mPermissionList.size() == 0) {
                toSingle();
            } else {
                showPermissionDialog(mPermissionList.toArray(new String[mPermissionList.size()]), requestCode);
            }


        } else if (requestCode == CODE_FOR_SKETCH) {
            mPermissionList.clear();

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }

            if (mPermissionList.size() == 0) {
                Intent intent = new Intent(MainActivity.this, EffectActivity.class);
                startActivity(intent);
                FirebaseAnalyticsUtil.FirebaseEvent(MainActivity.this, "effect_list_in");
            } else {
                showPermissionDialog(mPermissionList.toArray(new String[mPermissionList.size()]), CODE_FOR_SKETCH);
            }
        } else if (requestCode == CODE_FOR_CAMERA) {
            mPermissionList.clear();

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }

            if (mPermissionList.size() == 0) {
                Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                startActivity(intent);
            } else {
                showPermissionDialog(mPermissionList.toArray(new String[mPermissionList.size()]), CODE_FOR_CAMERA);
            }
        } else if (requestCode == CODE_FOR_Cut) {
            mPermissionList.clear();

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }

            if (mPermissionList.size() == 0) {
                Intent intent = new Intent(MainActivity.this, CutOutEffectListActivity.class);
                startActivity(intent);
            } else {
                showPermissionDialog(mPermissionList.toArray(new String[mPermissionList.size()]), CODE_FOR_Cut);
            }
        }
        // super runs after the branch for every code, including codes handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the explanation dialog only when the system says a rationale should be shown for the
     * first denied permission. When it should not, for instance after the user chose not to be
     * asked again, the method does nothing. Callers only pass a non-empty array, so index 0
     * exists. OK re-requests the same array with the same code, which brings the answer back
     * through onRequestPermissionsResult.
     */
    void showPermissionDialog(String[] requestPermission, int code) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, requestPermission[0])) {
            new AlertDialog.Builder(this)
                    .setMessage("Agree the permissions to use the effects ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this, requestPermission, code);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * Preloads the recommendation icon through Glide and, once it is ready, adds a rec item to the
     * first home row. Nothing happens if the "rec_as" flag is not positive or no bean is returned.
     */
    void initFlowRec(){
        if (AdmobConstants.isPositive("rec_as")) {
            RecBean bean = RecUtils.getInstance().getPunkNativeRec();
            if (bean == null) {
                return;
            }
            // The request is submitted with no view target. onResourceReady returns true to mark
            // the result consumed, while a failed load returns false and leaves the rows
            // unchanged.
            Glide.with(this).load(bean.getIcon_link()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    HomeGroupItem item = new HomeGroupItem();
                    item.setTag(bean);
                    // The item is placed only if content_flow already holds more than one child
                    // and the first is a HomeMaterial. With a single group, or in the no-network
                    // state, the rec item is dropped.
                    if(content_flow != null && content_flow.getChildCount() > 1 && content_flow.getChildAt(0) instanceof HomeMaterial) {
                        HomeMaterial homeMaterial = (HomeMaterial)content_flow.getChildAt(0);
                        runOnUiThread(() -> homeMaterial.setRecAdItem(item));
                    }
                    return true;
                }
            }).submit();
        }
    }

    /**
     * Builds one HomeMaterial row per home group, taking the keys of getHomeStickers and sorting
     * them with HomeGroupComparator. An empty map shows the no-network view and returns before
     * removeAllViews, so existing rows stay.
     */
    void initHomeGroup() {
        content_flow = (LinearLayout) findViewById(R.id.content_flow);
        Set<HomeGroup> set = HomeDataWrapper.getInstance().getHomeStickers().keySet();
        Iterator<HomeGroup> it = set.iterator();
        List<HomeGroup> list = new ArrayList<>();
        while (it.hasNext()){
            list.add(it.next());
        }
        Collections.sort(list, new HomeGroupComparator());

        if (list.size() == 0) {
            findViewById(R.id.nonet).setVisibility(View.VISIBLE);
            return;
        }

        content_flow.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final HomeGroup homeGroup = list.get(i);

            HomeMaterial itemView = new HomeMaterial(MainActivity.this);
            content_flow.addView(itemView);
            itemView.setDataSourceGroup(homeGroup);

            // Item tap handler. If any permission is missing, it requests them with code 99 and
            // stops; otherwise it branches on the item type string. Sticker and filter screens
            // start for result with code 11 so onActivityResult can pick up the selection. Effect
            // and matting open detail screens directly, and an unknown type shows an update toast.
            itemView.setListener((position, item) -> {
                mPermissionList.clear();
                for (int j = 0; j < requestPermissions.length; j++) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, requestPermissions[j]) != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(requestPermissions[j]);
                    }
                }
                if (mPermissionList.size() > 0) {
                    String [] permissionArray = mPermissionList.toArray(new String[mPermissionList.size()]);
                    ActivityCompat.requestPermissions(MainActivity.this, permissionArray, 99);
                    return;
                }
                if (item.getType().equals("sticker")) {
                    Intent intent = new Intent(MainActivity.this, StickerMaterialDetailActivity.class);
                    // The lookup may return null. The group goes into the intent as it is, and the
                    // log only runs for a non-null group.
                    StickerGroup group = StickerDataWrapper.getInstance().getStickerById(item.getUniqid());
                    intent.putExtra("sticker", group);
                    intent.putExtra("for_result", true);
                    startActivityForResult(intent, 11);

                    try {
                        if(group != null) {
                            UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "material", group.getName()+"_item");
                        }
                    } catch (Exception e) {

                    }
                } else if (item.getType().equals("filter")) {
                    // The effect may be null here as well; it is passed as is, and only the log is
                    // guarded.
                    WBEMaterialRes res = EffectDataWrapper.getInstance(MainActivity.this).getEffectByUniqid(item.getUniqid());
                    Intent intent = new Intent(MainActivity.this, OLSEffectActivity.class);
                    intent.putExtra("effect_home_select", res);
                    intent.putExtra("effect_home_more", "true");
                    startActivityForResult(intent, 11);
                    if (res != null) {
                        UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "material", res.getName()+"_item");
                    }
                } else if (item.getType().equals("effect")) {
                    PointEventUtil.logTemplate("HomeClick_templates_new");
                    WBEffectRes effectRes = EffectLibData.getInstance().getEffectByUniqId(item.getUniqid());
                    if (effectRes != null) {
                        Intent intent = new Intent();
                        intent.setClass(this, EffectDetailActivityNew.class);
                        intent.putExtra("data", effectRes);
                        intent.putExtra("from", "home");
                        startActivity(intent);
                        UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "material", effectRes.getResName()+"_item");
                    } else {
                        // When the effect id is not found yet, the data is reloaded so a later tap
                        // can succeed.
                        EffectLibData.getInstance().getData(this);
                        Toast.makeText(this, "try again later", Toast.LENGTH_SHORT).show();
                    }
                } else if(item.getType().equals("matting")){
                    // A negative position means the id is not in the loaded cut-out list; a valid
                    // one is passed as list_pos to the slide screen.
                    int pos = CutoutEffectLibData.getInstance().getEffectPosByUniqId(item.getUniqid());
                    if (pos < 0){
                        Toast.makeText(this, "try again later", Toast.LENGTH_SHORT).show();
                    }else {
                        try {
                            UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "cut_paste", CutoutEffectLibData.getInstance().getEffects().get(pos).getResName()+"_item");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.setClass(this, CutOutEffectSlideActivity.class);
                        intent.putExtra("list_pos", pos);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, "Please update the new version to use this effect !", Toast.LENGTH_SHORT).show();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermissionList.clear();
                    for (int j = 0; j < requestPermissions.length; j++) {
                        if (ContextCompat.checkSelfPermission(MainActivity.this, requestPermissions[j]) != PackageManager.PERMISSION_GRANTED) {
                            mPermissionList.add(requestPermissions[j]);
                        }
                    }
                    if (mPermissionList.size() > 0) {
                        String [] permissionArray = mPermissionList.toArray(new String[mPermissionList.size()]);
                        ActivityCompat.requestPermissions(MainActivity.this, permissionArray, 99);
                        return;
                    }

                    List<HomeGroupItem> itemList = HomeDataWrapper.getInstance().getItems(homeGroup);
                    if (itemList.size() > 0) {
                        if (itemList.get(0).getType().equals("sticker")) {
                            Intent intent = new Intent(MainActivity.this, MaterialLibraryActivity.class);
                            intent.putExtra("for_result", true);
                            intent.putExtra("sticker_name", homeGroup.getTitle_en());
                            startActivityForResult(intent, 11);
                            UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "lib", "sticker_lib");
                        } else if (itemList.get(0).getType().equals("filter")) {
                            Intent intent = new Intent(MainActivity.this, OLSEffectActivity.class);
                            intent.putExtra("effect_home_more", "true");
                            startActivityForResult(intent, 11);
                            UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "lib", "filter_lib");
                        } else if (itemList.get(0).getType().equals("effect")) {
                            startActivity(new Intent(MainActivity.this, EffectActivity.class));
                            UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "lib", "effect_lib");
                        } else if(itemList.get(0).getType().equals("matting")){
                            onCutPasteClick(1);
                        }
                    }
                }
            });

        }
    }

    /**
     * Adds a recommendation as the first banner page once its icon has loaded. The listener builds
     * mAdPlaceHolder, rebuilds mLoopResList with it at index 0, and on the UI thread resets the
     * indicator count and replaces the adapter.
     */
    void initHomeTopNative() {
        if (AdmobConstants.isPositive("rec_as")) {
            RecBean bean = RecUtils.getInstance().getHomeTopRec();
            if (bean == null) {
                return;
            }
            Glide.with(this).load(bean.getIcon_link()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    mAdPlaceHolder = new HomeBannerItem();
                    mAdPlaceHolder.setTag(bean);

                    mLoopResList = populateLoopResList();
                    runOnUiThread(() -> {
                        viewPagerIndicator.setViewCount(mLoopResList.size());


                        // The adapter is replaced only if initHOmeBanner already created one, and
                        // the new adapter gets a copy of the list. Example: two home banners plus
                        // the ad give three pages, with the ad first.
                        if (pagerAdapter != null) {
                            pagerAdapter = null;
                            pagerAdapter = new HomeTopPagerAdapter(MainActivity.this, new ArrayList<>(mLoopResList), mClickCallback);
                            homeTopViewPager.setAdapter(pagerAdapter);
                        }
                    });

                    return true;
                }
            }).submit();
        }
    }

    /**
     * Banner item tagged with a RecBean. populateLoopResList puts it first when it is non-null,
     * and HomeTopPagerAdapter renders it as a link image.
     */
    HomeBannerItem mAdPlaceHolder;

    HomeTopViewPagerIndicator viewPagerIndicator;
    ViewPager homeTopViewPager;
    HomeTopPagerAdapter pagerAdapter;
    /**
     * Banners loaded in initHOmeBanner; populateLoopResList combines them with the placeholder
     * into mLoopResList.
     */
    List<HomeBannerItem> homeBannerItems;
    private ImageView topview_default;
    private List<HomeBannerItem> mLoopResList;

    /**
     * Builds the banner list: the ad placeholder first, if any, followed by the home banners.
     */
    private List<HomeBannerItem> populateLoopResList() {
        List<HomeBannerItem> resList = new ArrayList<>();
        if (mAdPlaceHolder != null) {
            resList.add(mAdPlaceHolder);
        }

        if (homeBannerItems != null){
            resList.addAll(homeBannerItems);
        }
        return resList;
    }

    /**
     * Callback from a banner page back to the activity; mClickCallback routes each tap by the
     * item's group.
     */
    public interface ClickCallback {
        void click(HomeBannerItem entity);
    }
    /**
     * Routes a banner tap by group. Effect, filter and sticker open library screens, with filter
     * and sticker started for result under code 11. Blur and matting go through the
     * permission-checked flows, and any other group shows an update toast. The matting route
     * passes from=0 so onCutPasteClick logs a banner event.
     */
    ClickCallback mClickCallback = new ClickCallback() {
        @Override
        public void click(HomeBannerItem item) {
            if (item.getGroup().equals("effect")) {
                startActivity(new Intent(MainActivity.this,EffectActivity.class));
                UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "banner", "effect_lib");
            } else if (item.getGroup().equals("filter")) {
                Intent intent = new Intent(MainActivity.this, OLSEffectActivity.class);
                intent.putExtra("effect_home_more", "true");
                startActivityForResult(intent, 11);
                UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "banner", "filter_lib");
            } else if (item.getGroup().equals("sticker")) {
                Intent intent = new Intent(MainActivity.this, MaterialLibraryActivity.class);
                intent.putExtra("for_result", true);
                intent.putExtra("sticker_name", item.getSubgroup());
                startActivityForResult(intent, 11);
                UmengPointUtils.sengHomeFlowPoint(MainActivity.this, "banner", "sticker_lib");
            } else if (item.getGroup().equals("blur")) {
                // A denied request here uses CODE_FOR_BLUR, so a grant resumes toSingleBlur.
                mPermissionList.clear();
                for (int i = 0; i < requestPermissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(requestPermissions[i]);
                    }
                }
                if (mPermissionList.size() == 0) {
                    toSingleBlur();
                } else {
                    String[]p = new String[mPermissionList.size()];
                    mPermissionList.toArray(p);
                    ActivityCompat.requestPermissions(MainActivity.this, p, CODE_FOR_BLUR);
                }
            } else if (item.getGroup().equals("matting")){
                onCutPasteClick(0);
            } else {
                Toast.makeText(MainActivity.this, "Please update the new version to use this effect !", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Pager adapter that makes one view per HomeBannerItem, either an ad image or an inflated
     * banner layout, and returns that view itself as the page object.
     */
    public class HomeTopPagerAdapter extends PagerAdapter {
        private ClickCallback clickCallback;
        private List<HomeBannerItem> mLoopResList;
        private Context mContext;
        public HomeTopPagerAdapter(Context context, List<HomeBannerItem> list, ClickCallback mClickCallback) {
            mContext = context;
            clickCallback = mClickCallback;
            mLoopResList = list;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return mLoopResList != null ? mLoopResList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the added view itself as the page
            // object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object handed back is the view created in instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final HomeBannerItem entity = mLoopResList.get(position);
            // Items tagged with a RecBean become a plain full-width image 250 dp high that opens
            // the bean's target URI in a VIEW intent; all other items use the banner layout.
            if (entity.getTag() != null && entity.getTag() instanceof RecBean) {
                final ImageView imageView = new ImageView(MainActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(imageView);

                // getLayoutParams is non-null here only because addView has already run and
                // assigned default params, so these lines must stay after addView.
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = DMScreenInfoUtil.dip2px(MainActivity.this, 250);
                imageView.setLayoutParams(params);
                final RecBean bean = (RecBean)entity.getTag();

                SimpleTarget target = new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        // The show event is logged when the image arrives, not when the page is
                        // created.
                        PointEventUtil.logAppRecEvent("hometop", bean.getName()+"_show");
                        imageView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }
                };
                Glide.with(MainActivity.this).applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).load(bean.getIcon_link()).into(target);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PointEventUtil.logAppRecEvent("hometop", bean.getName()+"_click");
                        Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse( bean.getTarget()));
                        startActivity(viewIntent);
                    }
                });

                return imageView;
            } else {
                ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_home_top_viewpager, null);
                ImageView imageView = view.findViewById(R.id.iv_viewpager_item);

                // "blur" banners show a bundled image instead of loading entity.getImage().
                if (entity.getGroup().equals("blur")) {
                    Glide.with(mContext).load(R.drawable.hometop_default)
                            .apply(new RequestOptions().centerCrop().placeholder(meltavik.best.libcamera.R.drawable.material_glide_load_default_500).error(meltavik.best.libcamera.R.drawable.material_glide_load_default_500))
                            .into(imageView);

                } else {
                    Glide.with(mContext).load(entity.getImage())
                            .apply(new RequestOptions().centerCrop().placeholder(meltavik.best.libcamera.R.drawable.material_glide_load_default_500).error(meltavik.best.libcamera.R.drawable.material_glide_load_default_500))
                            .into(imageView);

                }

                // The tap forwards the entity to the callback given at construction, if one was
                // set.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickCallback != null) {
                            clickCallback.click(entity);
                        }
                    }
                });

                container.addView(view);
                return view;
            }
        }
    }

    /**
     * Sizes the banner pager from the screen width and fills it from populateLoopResList. Example:
     * on a 1080 px screen where 40 dp is 120 px, the width is 960 and the height is (int)(960 *
     * 0.6944444f) = 666.
     */
    void initHOmeBanner() {
        viewPagerIndicator = (HomeTopViewPagerIndicator) findViewById(meltavik.best.libcamera.R.id.indicator_viewpager);
        homeTopViewPager = (ViewPager)findViewById(R.id.home_top_view_pager);
        // Keeps up to two pages on either side of the current one alive.
        homeTopViewPager.setOffscreenPageLimit(2);
        ViewGroup.LayoutParams p = homeTopViewPager.getLayoutParams();
        p.width = DMScreenInfoUtil.screenWidth(this) - DMScreenInfoUtil.dip2px(this, 40);
        p.height = (int)(p.width * 0.6944444f);


        homeBannerItems = HomeBannerData.getInstance().getHomeBanners();
        mLoopResList = populateLoopResList();
        viewPagerIndicator.setViewCount(mLoopResList.size());
        // A non-empty list shows the pager container and hides topview_default. An empty one hides
        // the container and leaves the fallback image visible.
        if (mLoopResList.size() > 0) {
            findViewById(R.id.topview_containner).setVisibility(View.VISIBLE);
            topview_default.setVisibility(View.GONE);
        } else {
            findViewById(R.id.topview_containner).setVisibility(View.GONE);
        }

        pagerAdapter = new HomeTopPagerAdapter(this, mLoopResList, mClickCallback);
        // Scroll state drives the auto-advance: dragging cancels the pending advance, and
        // returning to idle schedules the next one.
        homeTopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Exceptions from the indicator are ignored.
                    viewPagerIndicator.setSelected(position);
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(ViewPager.SCROLL_STATE_IDLE == state) {
                    loopHandler();
                } else if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    loopHandler.removeCallbacks(loopRunnable);
                }

            }
        });
        // During onCreate, mAdPlaceHolder is still null at this point, so this count matches the
        // one set from mLoopResList; initHomeTopNative later resets it to include the ad page.
        viewPagerIndicator.setViewCount(homeBannerItems.size());
        homeTopViewPager.setAdapter(pagerAdapter);

    }
    /**
     * Created during field initialization on the thread that builds the activity; loopRunnable is
     * posted to it through loopHandler().
     */
    private final Handler loopHandler = new Handler(Looper.myLooper());

    /**
     * Moves the pager one page forward, wrapping to 0. With 3 pages and the current page at 2,
     * index 3 is not below 3, so it becomes 0. The runnable does not repost itself; the next
     * advance is scheduled when the pager reports SCROLL_STATE_IDLE, or by onResume.
     */
    private final Runnable loopRunnable = new Runnable() {

        @Override
        public void run() {
            if (homeTopViewPager == null || pagerAdapter == null) {
                return;
            }

            int index = homeTopViewPager.getCurrentItem() + 1;

            if (index >= pagerAdapter.getCount()) {
                index = 0;
            }

            homeTopViewPager.setCurrentItem(index);

        }
    };

    /**
     * Removing first keeps at most one advance pending, so repeated calls from onResume and idle
     * callbacks restart the 5000 ms wait instead of stacking posts.
     */
    private void loopHandler() {
        loopHandler.removeCallbacks(loopRunnable);
        loopHandler.postDelayed(loopRunnable, 5000);
    }

    /**
     * Opens the gallery limited to one picture and gives it the SingleActivity intent to start
     * next, tagged from=edit.
     */
    private void toSingle() {
        Intent intent = new Intent(this,  SingleActivity.class);
        intent.putExtra("from", "edit");

        Intent galleryIntent = new Intent(MainActivity.this, GalleryActivity.class);
        galleryIntent.putExtra("max_select_pic_number_key", 1);
        galleryIntent.putExtra("show_people_tip_key", false);
        galleryIntent.putExtra("next_activity_intent", intent);
        startActivity(galleryIntent);

    }

    /**
     * Same gallery hand-off as toSingle, but the editor intent carries func=blur instead of
     * from=edit.
     */
    private void toSingleBlur() {
        Intent intent = new Intent(this,  SingleActivity.class);
        intent.putExtra("func", "blur");

        Intent galleryIntent = new Intent(MainActivity.this, GalleryActivity.class);
        galleryIntent.putExtra("max_select_pic_number_key", 1);
        galleryIntent.putExtra("show_people_tip_key", false);
        galleryIntent.putExtra("next_activity_intent", intent);
        startActivity(galleryIntent);
    }

    /**
     * Gallery hand-off that carries the chosen sticker group to SingleActivity under sticker_home.
     */
    private void toSingleSticker(StickerGroup group) {
        Intent intent = new Intent(this,  SingleActivity.class);
        intent.putExtra("sticker_home", group);

        Intent galleryIntent = new Intent(MainActivity.this, GalleryActivity.class);
        galleryIntent.putExtra("max_select_pic_number_key", 1);
        galleryIntent.putExtra("show_people_tip_key", false);
        galleryIntent.putExtra("next_activity_intent", intent);
        startActivity(galleryIntent);
    }

    /**
     * Handles selections from screens started with request code 11. A filter result carries the
     * chosen WBEMaterialRes under effect_home_select and reaches SingleActivity through the
     * gallery. Both sticker result codes carry a StickerGroup under for_result and go through
     * toSingleSticker. Other results, and a null data intent, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == OLSEffectActivity.RESULT_SELECT && data != null) {
            WBEMaterialRes res = (WBEMaterialRes)data.getSerializableExtra("effect_home_select");

            Intent intent = new Intent(MainActivity.this,  SingleActivity.class);
            intent.putExtra("effect_home_select", res);

            Intent galleryIntent = new Intent(MainActivity.this, GalleryActivity.class);
            galleryIntent.putExtra("max_select_pic_number_key", 1);
            galleryIntent.putExtra("show_people_tip_key", false);
            galleryIntent.putExtra("next_activity_intent", intent);
            startActivity(galleryIntent);

        } else if (requestCode == 11 && resultCode == StickerMaterialDetailActivity.STICKER_RESULT && data != null) {
            StickerGroup group = (StickerGroup)data.getSerializableExtra("for_result");
            toSingleSticker(group);
        } else if(requestCode == 11 && resultCode == MaterialLibraryActivity.MATERIAL_LIB_RESULT && data != null) {
            StickerGroup group = (StickerGroup)data.getSerializableExtra("for_result");
            toSingleSticker(group);
        }
    }

    /**
     * On the first back press in this activity instance, it tries the rate dialog and consumes the
     * press if the dialog was shown; showRateDialog is set either way, so this happens once. After
     * that, two presses within 2000 ms exit. Example: a press at 10000 ms with mExitTime 0 shows
     * the toast and stores 10000; a second press at 11500 ms differs by 1500 and calls finish.
     * Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!showRateDialog) {
                RateAgent rateAgent = new RateAgent(true, true);
                boolean showRate = rateAgent.showRateDialog(this);
                showRateDialog = true;
                if (showRate) {
                    return true;
                }
            }

            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    long mExitTime = 0;

    /**
     * Set once the back-key rate dialog has been attempted, whether or not it was shown.
     */
    private boolean showRateDialog = false;

    private  void loadApplovin() {
    }
}
