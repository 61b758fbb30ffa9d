/*
 * Shows one sticker group (its banner, its name and a grid of thumbnails) under a single button
 * that either fetches the group into the store or applies it. buildMainView fills the views and
 * picks the button label from whether StickerStore already has the group. onClick then either
 * saves the group through the store, driving the progress bar and label from its callbacks, or
 * applies the group. Applying saves the group name in preferences and finishes. With the
 * for_result flag set, it returns the group with STICKER_RESULT, which MaterialLibraryActivity
 * passes on; otherwise it returns RESULT_OK.
 */
package com.mirino.libstickercollage.stickervertical.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mirino.libstickercollage.R;
import com.mirino.libstickercollage.stickervertical.sticker.StickerDataWrapper;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.sticker.StickerSortUtil;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStore;
import com.melrenex.bestcutout.libads.BaseAdActivity;

import org.nordavia.lib.sysutillib.DMPreferencesUtil;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class StickerMaterialDetailActivity extends BaseAdActivity implements View.OnClickListener {
    /**
     * Preference file and key under which the name of the last applied group is saved.
     */
    public static final String SP_SMD = "sp_smd";
    public static final String KEY_SMD_APPLY = "key_smd_apply";
    /**
     * MaterialLibraryActivity forwards the reply to its own caller only when it carries this code.
     */
    public static final int STICKER_RESULT = 1640;

    @Override
    protected String getAppOpenTag() {
        return "sticker_detail_act";
    }

    @Override
    protected String getBackAdTag() {
        return "sticker_detail_act";
    }

    /**
     * Must be non-null before buildMainView or onClick run; the id lookup in onCreate may replace
     * the group taken from the extra.
     */
    private StickerGroup stickerGroup;
    private String stickerId;
    private StickerStore stickerStore;
    private boolean isForResult = false;

    private ProgressBar progressBar;
    private TextView tvHint;

    private boolean isShowAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sticker_material_detail);
        ViewGroup root = (ViewGroup) findViewById(R.id.ly_root);

        // The group can arrive as the "sticker" extra or be looked up by "sticker_id". If both
        // resolve, the id lookup wins and the view is built a second time. If neither resolves,
        // buildMainView never runs, so stickerStore, tvHint and progressBar stay null. onClick
        // cannot fire in that case, because the button's listener is only set there.
        isForResult = getIntent().getBooleanExtra(MaterialLibraryActivity.FOR_RESULT,false);
        stickerGroup = (StickerGroup) getIntent().getSerializableExtra("sticker");
        stickerId = getIntent().getStringExtra("sticker_id");

        if (null != stickerGroup) {
            buildMainView();
        }

        if (!TextUtils.isEmpty(stickerId)) {
            StickerGroup stickerGroupTemp = StickerDataWrapper.getInstance().getStickerById(stickerId);
            if (null != stickerGroupTemp) {
                stickerGroup = stickerGroupTemp;
                buildMainView();
            }
        }

        // This finishes without setResult, so the caller gets RESULT_CANCELED and
        // MaterialLibraryActivity stays open.
        findViewById(R.id.material_detail_img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Calling this twice, as onCreate can, rebinds the same views and starts a second banner load.
     */
    private void buildMainView() {
        final ImageView imageView = (ImageView) findViewById(R.id.iv_big_pic);
        // The banner height is two-thirds of the screen width, so 1080 px wide gives 720. Width
        // and height are applied only once the banner has loaded.
        final int height = (int) (DMScreenInfoUtil.screenWidth(this) * 2.0f / 3.0f);
        String url = stickerGroup.getBanner();
        Glide.with(this).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                imageView.getLayoutParams().width = DMScreenInfoUtil.screenWidth(StickerMaterialDetailActivity.this);
                imageView.getLayoutParams().height = height;
                imageView.setImageDrawable(resource);
            }
        });

        TextView tvName = (TextView) findViewById(R.id.tv_sticker_g_name);
        tvName.setText(stickerGroup.getName());

        GridView gridView = findViewById(R.id.gd_sticker);
        // The grid shows getSticker_number cells, and each cell builds its URL from the thumbs
        // prefix.
        StickerAdapter adapter = new StickerAdapter(stickerGroup.getSticker_number(), stickerGroup.getThumbs());
        gridView.setAdapter(adapter);

        tvHint = (TextView) findViewById(R.id.tv_hint);
        tvHint.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.material_progress);
        stickerStore = StickerStore.getInstance(this);
        progressBar.setVisibility(View.GONE);
        tvHint.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        tvHint.setClickable(true);
        // Only the label differs between the two branches; both use the theme color.
        if (stickerStore.isStickerExist(stickerGroup)) {
            tvHint.setText(getString(R.string.material_apply));
            tvHint.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        } else {
            tvHint.setText(getString(R.string.material_free));
            tvHint.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        }
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.tv_hint) {
            // The group is checked again at click time, so after a save the same button applies
            // instead of saving again.
            if (stickerStore.isStickerExist(stickerGroup)) {
                DMPreferencesUtil.save(this, SP_SMD, KEY_SMD_APPLY, stickerGroup.getName());
                if (isForResult) {
                    Intent intent = new Intent();
                    // The group travels as a Serializable extra, the same way it arrives in
                    // onCreate.
                    intent.putExtra(MaterialLibraryActivity.FOR_RESULT, stickerGroup);
                    setResult(STICKER_RESULT, intent);
                    finish();
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

            } else {
                // The button is disabled while saving, so a second tap cannot start another save.
                progressBar.setVisibility(View.VISIBLE);
                tvHint.setClickable(false);
                tvHint.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                tvHint.setText(getString(R.string.material_download));
                stickerStore.save(this, stickerGroup, new StickerStore.StoreCallback() {
                    @Override
                    public void progress(long current, long total) {
                        // The percentage is current/total*100; current 30 and total 120 give 25.
                        // If total is 0, the float division gives Infinity, which casts to
                        // Integer.MAX_VALUE, or NaN, which casts to 0.
                        float fraction = (float) current / total;
                        int progress = (int) (100 * fraction);
                        progressBar.setProgress(progress);
                        String text = String.valueOf(progress) + "%";
                        tvHint.setText(text);
                    }

                    @Override
                    public void down() {
                        // Restores the button and records the group name with StickerSortUtil. The
                        // next tap takes the apply branch once the store reports the group as
                        // present.
                        isShowAd = true;
                        progressBar.setVisibility(View.GONE);
                        tvHint.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                        tvHint.setText(getString(R.string.material_apply));
                        tvHint.setClickable(true);
                        StickerSortUtil.getInstance().saveItem(StickerMaterialDetailActivity.this, stickerGroup.getName());
                    }

                    @Override
                    public void error() {
                        // Only the label and clickability are restored; the progress bar stays
                        // visible and the background transparent. A tap runs the save branch again
                        // if the group is still missing.
                        tvHint.setText(getString(R.string.data_error));
                        Toast.makeText(StickerMaterialDetailActivity.this, "download error", Toast.LENGTH_SHORT).show();
                        tvHint.setClickable(true);
                    }
                });
            }
        }
    }

    /**
     * getItem and getItemId return placeholders, so only getView matters. Cell i loads thumb
     * followed by i+1 and ".png", so position 0 loads the "1.png" image.
     */
    class StickerAdapter extends BaseAdapter {
        private int count;
        private String thumb;

        public StickerAdapter(int count,String thumb) {
            this.count = count;
            this.thumb = thumb;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A recycled cell already holds its ViewHolder in its tag.
            if (convertView != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_sticker_grid_item,parent,false);
                // Each cell is a square a quarter of the screen width, 270 px on a 1080 px screen.
                convertView.setLayoutParams(new AbsListView.LayoutParams(DMScreenInfoUtil.screenWidth(StickerMaterialDetailActivity.this) / 4,DMScreenInfoUtil.screenWidth(StickerMaterialDetailActivity.this) / 4));
                vh = new ViewHolder();
                vh.mii = (MaterialItemImageView) convertView.findViewById(R.id.sticker_grid_item_mii);
                convertView.setTag(vh);
            }

            int number = position + 1;
            String realThumb = thumb + number + ".png";

            // Glide clears the earlier request on a reused view, so a recycled cell does not show
            // an older thumbnail.
            Glide.with(StickerMaterialDetailActivity.this).load(realThumb).into(vh.mii);

            return convertView;
        }

        class ViewHolder {
            MaterialItemImageView mii;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
