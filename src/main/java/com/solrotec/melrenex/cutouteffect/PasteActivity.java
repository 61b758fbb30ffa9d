/*
 * Shows the person cutout from a static holder inside an effect template chosen from a horizontal
 * list, and saves the composed picture before opening the share screen. onCreate checks the extras
 * and the cutout, then initList and initEffectRes run. Each pick in the list reads that effect's
 * config.json and builds a PasteView, BackForeWithFilterView or StuffBodyView sized to fit the
 * screen. Effects whose files are not on disk are downloaded first through MultipleTaskUtil. The
 * OK button asks the current view for a bitmap, saves it to DCIM behind a progress dialog, and
 * starts ShareActivity once.
 */
package com.solrotec.melrenex.cutouteffect;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mirino.libstickercollage.stickervertical.sticker.AppExecutor;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.ShareActivity;
import com.solrotec.melrenex.cutouteffect.backfore.BackForeWithFilterView;
import com.solrotec.melrenex.cutouteffect.cutout.CutoutPicRect;
import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;
import com.solrotec.melrenex.cutouteffect.stuffBody.StuffBodyView;
import com.solrotec.melrenex.cutouteffect.util.net.multi.MultipleTaskUtil;
import com.solrotec.melrenex.cutouteffect.util.net.multi.TaskCallback;
import com.solrotec.melrenex.effect.EffectLibData;
import com.solrotec.melrenex.effect.WBEffectResType;
import com.solrotec.melrenex.share.AsyncSaveToSdImplNew;
import com.solrotec.melrenex.share.SaveToSDNew;
import com.solrotec.melrenex.util.PointEventUtil;
import com.solrotec.melrenex.util.UmengPointUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONObject;
import org.nordavia.lib.activity.DMProcessDialogFragment;
import org.nordavia.lib.bitmap.output.save.DMSaveDIR;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * Activity that shows the cutout inside a template, lets the user switch templates, and saves and
 * shares the composed result.
 */
public class PasteActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * File name for the PNG copy that saveTmp writes at the root of external storage.
     */
    public static final String TMP_FILE = "just.tmp";
    FrameLayout mainView_container;
    /**
     * Shared cutout from CutOutWrap.cutout; it is handed to every effect view and is never
     * recycled here.
     */
    Bitmap oriBitmap;
    RecyclerView content_list;
    CutEffectRes mCutEffectRes;
    List<CutEffectRes> mCutEffectResList;
    /**
     * Index of the selected effect in mCutEffectResList; the adapter starts from it and the item
     * listener updates it.
     */
    private int mCutPos = 0;
    /**
     * Bounds of the person within the cutout; they are passed to the effect view as a RectF and
     * may be null.
     */
    CutoutPicRect mCutoutPicRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paste);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Both extras are deserialized; the activity closes unless an effect is given and it can
        // be found in the effect library list.
        mCutEffectRes = (CutEffectRes) intent.getSerializableExtra("effect_res");
        mCutoutPicRect = (CutoutPicRect) intent.getSerializableExtra("person_rect");
        if (mCutEffectRes != null) {
            // The list and the position come from the same CutoutEffectLibData instance, so
            // mCutPos indexes mCutEffectResList.
            mCutEffectResList = CutoutEffectLibData.getInstance().getEffects();
            mCutPos = CutoutEffectLibData.getInstance().getEffectPosByRes(mCutEffectRes);
            if (mCutPos < 0) {
                finish();
                return;
            }
        }
        // The cutout comes through a static field and not the Intent, so a null or recycled bitmap
        // there also ends the activity.
        oriBitmap = CutOutWrap.cutout;
        if (mCutEffectRes == null || oriBitmap == null || oriBitmap.isRecycled()) {
            finish();
            return;
        }
        // Runs before any view setup and uses its own bitmap copy, so the background write does
        // not touch oriBitmap.
        saveTmp();
        content_list = findViewById(R.id.content_list);
        mainView_container = (FrameLayout) findViewById(R.id.mainView_container);
        // The transition has to be set on the container before initEffectRes adds the first effect
        // view, so that first view fades in.
        configContainerAni();
        findViewById(R.id.top_back_container).setOnClickListener(this);
        findViewById(R.id.top_ok_container).setOnClickListener(this);
        initEffectRes();
        initList();
        Log.i("hhh", "onLoadFinish");

        // Reports that the paste page was shown.
        UmengPointUtils.sendPastePageShow(PasteActivity.this,"cuteffect_show");
    }

    // Writes a PNG copy of the cutout to external storage in the background
    private void saveTmp(){
        try{
            if(oriBitmap != null && !oriBitmap.isRecycled()){
                // A mutable ARGB_8888 copy is made on this thread, so the executor task compresses
                // its own pixels. Any exception during the copy is caught below and the write is
                // skipped.
                final Bitmap copy = oriBitmap.copy(Bitmap.Config.ARGB_8888,true);
                AppExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            copy.compress(Bitmap.CompressFormat.PNG,100,new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + TMP_FILE));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets up the horizontal effect strip, scrolls it to the current effect, and reloads the
     * effect view whenever the adapter reports a new pick.
     */
    void initList() {
        final ListAdapter adapter = new ListAdapter(this, mCutEffectResList, mCutPos);
        content_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Puts 6 dp on the left and right of each item and nothing above or below it.
        content_list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = DMScreenInfoUtil.dip2px(PasteActivity.this, 6);
                outRect.top = 0;
                outRect.right = outRect.left;
                outRect.bottom = 0;
            }
        });
        content_list.setAdapter(adapter);
        content_list.scrollToPosition(mCutPos);
        // The adapter calls this only for effects that are on disk and not already selected. It
        // updates mCutPos and mCutEffectRes and then rebuilds the main view.
        adapter.setEffectItemClickLinstener(new EffectItemClickLinstener() {
            @Override
            public void onItemClicked(int pos) {
                mCutPos = pos;
                mCutEffectRes = mCutEffectResList.get(mCutPos);
                try {
                    PointEventUtil.pointItemEvent(PasteActivity.this, "Past_Main", mCutEffectRes.getResName(), "Past_Main");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initEffectRes();
            }
        });
    }

    /**
     * Loads the current effect's config from EffectLibData.DIR + package +
     * "/cuteffect/<name>_data/config.json". If that file is missing or cannot be parsed, nothing
     * changes and the old view stays.
     */
    void initEffectRes() {
        String base_path = EffectLibData.DIR + this.getPackageName() + "/cuteffect";
        String name = mCutEffectRes.getResName();
        String outPath = base_path + "/" + name;
        String outPath_data = outPath + "_data";
        File file = new File(outPath_data + "/config.json");
        if (file != null && file.exists()) {
            try {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file.getAbsolutePath()));
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                isr.close();
                String jsonContent = sb.toString();
                // The parsed config is kept in mJSONObject so that getSaveBitmap can later read
                // the output width of the effect now shown.
                JSONObject jsonObject = mJSONObject = new JSONObject(jsonContent);
                if (jsonObject != null) {
                    initData(outPath_data, jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs string keys "type" and "view" and int keys "width" and "height". A missing key throws
     * inside the try, so no view is built. The type is also stored on the resource object.
     */
    void initData(String outPath_data, JSONObject jsonObject) {
        try {
            String type = jsonObject.getString("type");
            mCutEffectRes.setType(type);
            String view = jsonObject.getString("view");
            int width = jsonObject.getInt("width");
            int height = jsonObject.getInt("height");
            initType(type, outPath_data, view, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the container's content with a new effect view chosen by type, feeds it the config
     * and the cutout, and fits it into the screen area left over.
     */
    private void initType(String type, String outPath_data, String view, int width, int height) {
        // Old effect views are removed first, so the container holds at most one child after this
        // method adds its view.
        if (mainView_container.getChildCount() > 0) {
            mainView_container.removeAllViews();
        }
        // If type matches none of these three strings, mainView keeps whatever it held before, and
        // it is null only before the first effect is built.
        if (TextUtils.equals(type, "paste")) {
            mainView = new PasteView(PasteActivity.this);
        } else if (TextUtils.equals(type, "fore_back_filter")) {
            mainView = new BackForeWithFilterView(PasteActivity.this);
        }else if(TextUtils.equals(type, "stuff_body")){
            mainView = new StuffBodyView(PasteActivity.this);
        }
        if (mainView == null) {
            return;
        }
        // The body rectangle is built only when a person rectangle came with the Intent; otherwise
        // the view gets null.
        RectF body = null;
        if (mCutoutPicRect != null) {
            body = new RectF(mCutoutPicRect.getLeft(), mCutoutPicRect.getTop(), mCutoutPicRect.getRight(), mCutoutPicRect.getBottom());
        }
        mainView.configFromJson(outPath_data, view);
        mainView.setBody(oriBitmap,body);
        // The container is the full screen width and the screen height minus 250 dp, which leaves
        // room for the top bar and the effect list.
        int containerW, containerH;
        containerW = DMScreenInfoUtil.screenWidth(this);
        containerH = DMScreenInfoUtil.screenHeight(this) - DMScreenInfoUtil.dip2px(PasteActivity.this,250);

        float scaleW = ((float) containerW) / ((float) width);
        float scaleH = ((float) containerH) / ((float) height);

        // The smaller scale keeps the config aspect ratio inside the container. For example, with
        // a 1080x2340 screen and 250 dp = 750 px, the container is 1080x1590. A 720x1280 config
        // gives scaleW 1.5 and scaleH 1.242, so the view is 894x1590.
        float scale = Math.min(scaleW, scaleH);
        width = (int) (((float) width) * scale);
        height = (int) (((float) height) * scale);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER;
        mainView_container.addView((View) mainView, lp);
    }

    /**
     * Gives the effect container a 300 ms fade-in for added children and a fade-out for removed
     * ones. It returns if the container view cannot be found.
     */
    private void configContainerAni() {
        if (mainView_container == null) {
            mainView_container = this.findViewById(R.id.mainView_container);
        }
        if (mainView_container == null) {
            return;
        }
        LayoutTransition mTransition = new LayoutTransition();
        mTransition.setDuration(300);
        PropertyValuesHolder holderAppear = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        // LayoutTransition assigns each animator to the child being added or removed when it runs,
        // so the activity passed here only builds the alpha animator.
        Animator animatorAppear = ObjectAnimator.ofPropertyValuesHolder(this, holderAppear);
        mTransition.setAnimator(LayoutTransition.APPEARING, animatorAppear);

        PropertyValuesHolder holderDisappear = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        Animator animatorDisappear = ObjectAnimator.ofPropertyValuesHolder(this, holderDisappear);
        mTransition.setAnimator(LayoutTransition.DISAPPEARING, animatorDisappear);
        mainView_container.setLayoutTransition(mTransition);
    }

    /**
     * The effect view now in the container; getSaveBitmap renders from it and onDestroy releases
     * it.
     */
    private IEffect mainView;

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the one-shot guard so that returning from the share screen allows a new save to
        // open it again.
        isSave = false;
    }

    @Override
    protected void onDestroy() {
        // Lets the current effect view release what it holds once the activity is gone.
        super.onDestroy();
        if (mainView != null) {
            mainView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_container:
                finish();
                break;
            case R.id.top_ok_container:
                // getSaveBitmap returns null on any failure, and getShareAct then shows the
                // failure toast.
                Bitmap bitmap = getSaveBitmap();
                getShareAct(bitmap);
                break;
        }
    }

    /**
     * Set after the first completed save starts ShareActivity; it stops a second completion from
     * opening it again until onResume.
     */
    boolean isSave = false;

    /**
     * Saves the rendered bitmap as a PNG in DCIM while the progress dialog shows, then opens
     * ShareActivity with the saved uri, the path and the width. A null or recycled bitmap only
     * shows a toast.
     */
    protected void getShareAct(final Bitmap result) {
        if (null != result && !result.isRecycled()) {
            final Context context = PasteActivity.this;
            try {
                showProcessDialog();
                try {
                    UmengPointUtils.sendPasteUse(PasteActivity.this,mCutEffectRes.getResName());
                }catch (Exception e){}
                // The application context is passed so the save does not hold this activity. Both
                // the done and the exception callbacks dismiss the dialog.
                SaveToSDNew.saveImage(PasteActivity.this.getApplicationContext(), result, DMSaveDIR.DCIM, Bitmap.CompressFormat.PNG, new AsyncSaveToSdImplNew.SaveDoneListener() {
                    @Override
                    public void onSavingProgress(int progress) {

                    }

                    @Override
                    public void onSavingException(Exception exception) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onSaveDone(String path, Uri uri) {
                        dismissProcessDialog();
                        // The guard is checked before the bitmap is recycled, so a repeated
                        // completion leaves everything as it is.
                        if (isSave) {
                            return;
                        }
                        // The result is a separate bitmap from the effect view, because
                        // getSaveBitmap rejects oriBitmap, so recycling it here does not touch the
                        // shared cutout.
                        if (!result.isRecycled()) {
                            result.recycle();
                        }
                        try{
                            UmengPointUtils.sendPastePageShow(PasteActivity.this,"share_show");
                        }catch (Exception e){}
                        isSave = true;
                        // The share screen gets the uri as a string under "keyShareBmp", the width
                        // under "shareBmpWidth" and the file path under "keyShareBmpPath";
                        // overridePendingTransition(0, 0) turns off the switch animation.
                        Intent i = new Intent(context, ShareActivity.class);
                        i.putExtra("keyShareBmp", uri.toString());
                        i.putExtra("shareBmpWidth", result.getWidth());
                        i.putExtra("keyShareBmpPath", path);
                        PasteActivity.this.startActivity(i);
                        overridePendingTransition(0, 0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Save Failed", Toast.LENGTH_SHORT).show();
        }
    }

    JSONObject mJSONObject;

    /**
     * Asks the current effect view for a bitmap at the "width" from the loaded config. It returns
     * null if no view exists, the cutout is gone, the view returns the cutout itself or nothing
     * usable, or anything throws.
     */
    private Bitmap getSaveBitmap() {
        try {
            Bitmap bitmap;
            if (mainView != null) {
                if (oriBitmap == null || oriBitmap.isRecycled()) {
                    return null;
                }
                // mJSONObject belongs to the last effect whose config was parsed, which is also
                // the one whose view was built from it.
                int width = mJSONObject.getInt("width");
                bitmap = mainView.saveBitmap(width);
                // Returning oriBitmap is refused because the save callback recycles the bitmap it
                // receives.
                if (bitmap == oriBitmap || bitmap == null || bitmap.isRecycled()) {
                    return null;
                }
                return bitmap;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks a longest image side in pixels from the app memory class in MB. It uses 800 at 48 MB
     * or less, otherwise sqrt(mm * 0.05 / 4 * 1e6) capped at 1400.
     */
    public int getImageQuality() {
        ActivityManager ap = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int mm = ap.getMemoryClass();
        final int minMaxSide = 800;
        if (mm <= 48) {
            return minMaxSide;
        } else {
            // For 64 MB this gives 800000 pixels and a side of about 894. For 256 MB it gives 3.2
            // million pixels, about 1788, which is then capped at 1400.
            float pixMul = mm * 0.05f / 4.0f * 1000000.0f;
            double maxSideInt = Math.sqrt(pixMul);
            double max = 1400;
            if (maxSideInt > max) {
                maxSideInt = max;
            }
            return (int) (maxSideInt);
        }
    }

    /**
     * Adapter for the effect strip. It keeps the selected index and the one before it, so a change
     * rebinds only those two items and animates them.
     */
    public class ListAdapter extends RecyclerView.Adapter {
        private EffectItemClickLinstener mEffectItemClickLinstener;
        private List<CutEffectRes> effects;
        private Context mContext;

        /**
         * Position drawn as selected; -1 means none, and the constructor starts it at the
         * activity's mCutPos.
         */
        private int selectIdx = -1;
        /**
         * Previous selection; it is rebound once so that item can animate back down.
         */
        private int preIdx = -1;

        public ListAdapter(Context context, List<CutEffectRes> effects, int pos) {
            this.mContext = context;
            this.effects = effects;
            selectIdx = pos;
        }

        public void setEffectItemClickLinstener(EffectItemClickLinstener l) {
            this.mEffectItemClickLinstener = l;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_cutout_view_item, parent, false);
            return new MyViewHolder(view);
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            private FrameLayout root;
            private FrameLayout root_con;
            private View select_logo;
            private ImageView img;
            private TextView name;
            private View progressContainer;
            private CircularProgressView progressView;

            public MyViewHolder(View itemView) {
                super(itemView);
                root = (FrameLayout) itemView.findViewById(com.nordavia.libsquare.R.id.root);
                root_con = (FrameLayout) itemView.findViewById(R.id.root_con);
                select_logo = itemView.findViewById(R.id.select_logo);
                img = (ImageView) itemView.findViewById(R.id.img);
                name = (TextView) itemView.findViewById(R.id.name);
                progressContainer = itemView.findViewById(R.id.progressContainer);
                progressView = itemView.findViewById(R.id.progress);
            }

            /**
             * Binds one effect: a fixed 70x95 dp tile, a raised animation for the selected one,
             * the thumbnail through Glide, the name, and a click handler that selects or
             * downloads.
             */
            public void setData(final int pos) {
                try {
                    final CutEffectRes res = effects.get(pos);
                    int width = DMScreenInfoUtil.dip2px(mContext, 70);
                    int height = DMScreenInfoUtil.dip2px(mContext, 95);
                    ViewGroup.LayoutParams lp1 = root.getLayoutParams();
                    lp1.width = width;
                    lp1.height = height;
                    root.setLayoutParams(lp1);
                    FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) root_con.getLayoutParams();
                    // Every branch sets BOTTOM gravity; the branches differ only in the animation.
                    // The selected tile rises 10 dp, and the tile that was selected before drops
                    // back.
                    if (selectIdx == pos) {
                        lp2.gravity = Gravity.BOTTOM;
                        showAnimation(root_con, select_logo);
                    } else {
                        if (preIdx == pos) {
                            lp2.gravity = Gravity.BOTTOM;
                            clearAnimation(root_con);
                        } else {
                            lp2.gravity = Gravity.BOTTOM;
                        }
                    }
                    root_con.setLayoutParams(lp2);
                    // Glide caches all versions on disk and center-crops the thumbnail to the
                    // tile's pixel size.
                    Glide.with(mContext).asBitmap().load(res.getImgUrl()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().override(width, height)).into(img);
                    name.setText(res.getResName());
                    // The click handler reads effects.get(pos) again when it fires, instead of
                    // using the res captured at bind time.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CutEffectRes resTmp = effects.get(pos);
                            if (resTmp == null) {
                                return;
                            }
                            // Clicks on an effect that is still downloading are ignored, so one
                            // zip is never requested twice.
                            if (isResDownloading(resTmp)) {
                                return;
                            }
                            if (resTmp.isContentExits(img.getContext())) {
                                int tmpPos = pos;
                                // Clicking the effect that is already selected does nothing, which
                                // avoids rebuilding the same view.
                                if (tmpPos == selectIdx) {
                                    return;
                                }
                                // The activity rebuilds its view before the adapter moves the
                                // selection marks.
                                if (mEffectItemClickLinstener != null) {
                                    mEffectItemClickLinstener.onItemClicked(tmpPos);
                                }
                                // The bounds check keeps notifyItemChanged within the list. For
                                // example, moving from 2 to 5 sets preIdx to 2 and selectIdx to 5
                                // and rebinds both.
                                if (tmpPos >= 0 && tmpPos < effects.size()) {
                                    preIdx = selectIdx;
                                    selectIdx = tmpPos;
                                    notifyItemChanged(preIdx);
                                    notifyItemChanged(selectIdx);
                                }
                            } else {
                                // The zip goes to <name>.tmp, is renamed to <name>.zip and unpacks
                                // into <name>_data/. That is the folder initEffectRes reads
                                // config.json from.
                                String name = resTmp.getResName();
                                String base_path = EffectLibData.DIR + img.getContext().getPackageName() + "/cuteffect";
                                String fileName = base_path + "/" + name;
                                String tmpZipPath = fileName + ".tmp";
                                String zipPath = fileName + ".zip";
                                String contentDir = base_path + "/" + name + "_data/";
                                // The first argument is true only for ONLINE resources. Progress
                                // and the result come back through this holder's callback.
                                MultipleTaskUtil.getInstance().startZipTask(resTmp.getResType() == WBEffectResType.ONLINE, img.getContext(), resTmp.getZipUrl(), tmpZipPath, zipPath, contentDir, callback);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Download callbacks for this holder. start, done and failed rebind the item at its
             * current adapter position, so the progress overlay and its state are set again by
             * onBindViewHolder.
             */
            private TaskCallback callback = new TaskCallback() {
                @Override
                public void start() {
                    if (progressContainer.getVisibility() == View.GONE) {
                        progressContainer.setVisibility(View.VISIBLE);
                    }
                    notifyItemChanged(MyViewHolder.this.getAdapterPosition());
                }

                @Override
                public void progress(long currentSize, long totalSize) {
                    if (progressContainer.getVisibility() == View.GONE) {
                        progressContainer.setVisibility(View.VISIBLE);
                    }
                    // Progress is the fraction currentSize / totalSize, computed in float so it is
                    // not truncated to zero.
                    progressView.setProgress(((float) currentSize) / totalSize);
                }

                @Override
                public void down() {
                    notifyItemChanged(MyViewHolder.this.getAdapterPosition());
                }

                @Override
                public void failed() {
                    notifyItemChanged(MyViewHolder.this.getAdapterPosition());
                }
            };


            /**
             * Raises v1 by 10 dp and slides v2 in from 20 dp to the left, each over 500 ms.
             */
            private void showAnimation(View v1, View v2) {
                int imgMove = DMScreenInfoUtil.dip2px(PasteActivity.this, 20);
                int foreImgMove = DMScreenInfoUtil.dip2px(PasteActivity.this, 10);
                if (v1 != null) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v1, "translationY",
                            0.0f, -foreImgMove);
                    objectAnimator.setDuration(500);
                    objectAnimator.start();
                }
                if (v2 != null) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v2, "translationX",
                            -imgMove, 0.0f);
                    objectAnimator.setDuration(500);
                    objectAnimator.start();
                }
            }

            /**
             * Moves the view from 10 dp up back to its resting place over 500 ms, the reverse of
             * the rise in showAnimation.
             */
            private void clearAnimation(View v) {
                int imgMove = DMScreenInfoUtil.dip2px(PasteActivity.this, 10);
                if (v != null) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "translationY",
                            -imgMove, 0.0f);
                    objectAnimator.setDuration(500);
                    objectAnimator.start();
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty strip instead of throwing.
            return effects == null ? 0 : effects.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder holder1 = (MyViewHolder) holder;
                holder1.setData(position);
                MultipleTaskUtil.getInstance().configCallback(holder1.callback, effects.get(position).getZipUrl());
                // The overlay shows whenever MultipleTaskUtil reports the zip as downloading, so a
                // rebind after done or failed hides it.
                if (isResDownloading(effects.get(position))) {
                    holder1.progressContainer.setVisibility(View.VISIBLE);
                } else {
                    holder1.progressContainer.setVisibility(View.GONE);
                }
                // The selected state lets the item layout draw its selected look.
                holder.itemView.setSelected(selectIdx == position);
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof MyViewHolder) {
                MyViewHolder holder1 = (MyViewHolder) holder;
                holder1.clearAnimation(holder1.root_con);
            }
        }


    }

    /**
     * A null resource counts as not downloading; otherwise MultipleTaskUtil is asked about the
     * resource's zip URL.
     */
    private boolean isResDownloading(CutEffectRes res) {
        if (res == null) {
            return false;
        }
        return MultipleTaskUtil.getInstance().isTaskDownloading(res.getZipUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity at once and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public interface EffectItemClickLinstener {
        void onItemClicked(int pos);
    }

    /**
     * The one progress dialog now tracked; showProcessDialog replaces it and dismissProcessDialog
     * clears it to null.
     */
    protected DMProcessDialogFragment dlg = null;

    /**
     * Shows a processing dialog with the library's "processing" text. Any exception is swallowed,
     * so a failed dialog does not stop the save.
     */
    public void showProcessDialog() {
        try {
            // An earlier dialog is removed in a transaction before a new one is made, so only one
            // is tracked at a time.
            if (dlg != null) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    FragmentTransaction ft;
                    ft = fm.beginTransaction();
                    if (ft != null) {
                        ft.remove(dlg);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
                dlg = null;
            }
            if (dlg == null) {
                dlg = new DMProcessDialogFragment();
                dlg.setProcessType(0);
                Bundle b = new Bundle();
                b.putString("text", getResources().getString(org.nordavia.lib.R.string.dlg_processing));
                dlg.setArguments(b);
            }
            dlg.show(getSupportFragmentManager(), "process");
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the dialog allowing state loss, removes it in a transaction and drops the
     * reference. Save callbacks can arrive after the activity state is saved.
     */
    public void dismissProcessDialog() {
        try {
            if (dlg != null) {
                dlg.dismissAllowingStateLoss();
                FragmentManager fm = getSupportFragmentManager();
                if (dlg != null && fm != null) {
                    FragmentTransaction ft = null;
                    ft = fm.beginTransaction();
                    if (ft != null) {
                        ft.remove(dlg);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
                dlg = null;
            }
        } catch (Exception e) {
        }
    }
}
