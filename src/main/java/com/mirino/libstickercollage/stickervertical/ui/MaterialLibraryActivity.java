/*
 * Full-screen activity that hosts the sticker list fragment in a one-page pager and hands a result
 * back to whatever started it. Every exit goes through finishThis with MATERIAL_LIB_RESULT: the
 * back key, the back arrow, or a sticker chosen in a detail screen. When the detail screen sends
 * data, that data is carried along. A registered TalkWithSticker is told to update on each resume,
 * and isForResult lets others read the "for_result" extra.
 */
package com.mirino.libstickercollage.stickervertical.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mirino.libstickercollage.R;
import com.mirino.libstickercollage.stickervertical.fragment.StickerFragment;
import com.melrenex.bestcutout.libads.BaseAdActivity;

public class MaterialLibraryActivity extends BaseAdActivity {
    /**
     * This result code is set on every exit, including a plain back press, so callers must check
     * the data for null rather than rely on the code.
     */
    public static final int MATERIAL_LIB_RESULT = 1638;
    /**
     * The intent key has two uses: as a boolean extra asking for a result, and in
     * StickerMaterialDetailActivity as the key of the chosen StickerGroup in its reply.
     */
    public static final String FOR_RESULT = "for_result";

    enum MaterialEnum {
        STICKER,
        PIP
    }

    /**
     * Taken from the "sticker_name" extra and passed to each created fragment; it is null when the
     * extra is absent.
     */
    private String jumpStickerName;

    @Override
    protected String getAppOpenTag() {
        return "material_lib_act";
    }

    @Override
    protected String getBackAdTag() {
        return "material_lib_act";
    }

    /**
     * Null until setTalkWithSticker is called, hence the check in onResume.
     */
    TalkWithSticker talkWithSticker;
    private boolean isForResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_material_library);

        isForResult = getIntent().getBooleanExtra(FOR_RESULT, false);
        jumpStickerName = getIntent().getStringExtra("sticker_name");
        TabLayout tbMaterial = (TabLayout) findViewById(R.id.tl_fragments);
        ViewPager vpMaterial = (ViewPager) findViewById(R.id.vp_fragments);
        MaterialPagerAdapter adapter = new MaterialPagerAdapter(getSupportFragmentManager(), this);
        vpMaterial.setAdapter(adapter);

        findViewById(R.id.material_img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis(null);
            }
        });

        findViewById(R.id.material_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaterialLibraryActivity.this, MaterialSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    public boolean isForResult() {
        return isForResult;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != talkWithSticker) {
            talkWithSticker.update();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finishThis(null);
    }

    void finishThis(Intent data) {
        setResult(MATERIAL_LIB_RESULT,data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only StickerMaterialDetailActivity's STICKER_RESULT closes this screen. Any other reply,
        // such as the default cancel from its back arrow, leaves it open.
        if (resultCode == StickerMaterialDetailActivity.STICKER_RESULT) {
            setResult(MATERIAL_LIB_RESULT,data);
            finishThis(data);
        }
    }

    public void setTalkWithSticker(TalkWithSticker talkWithSticker) {
        this.talkWithSticker = talkWithSticker;
    }

    public interface TalkWithSticker{
        void update();
    }

    private class MaterialPagerAdapter extends FragmentPagerAdapter {
        MaterialEnum[] materials = MaterialEnum.values();
        private Context mContext;

        public MaterialPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        /**
         * FragmentPagerAdapter keeps created fragments in the manager, so this runs for page 0
         * only when no fragment is there yet.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = StickerFragment.instantiate(mContext, StickerFragment.class.getName());
            ((StickerFragment)fragment).jumpStickerName(jumpStickerName);
            return fragment;
        }

        @Override
        public int getCount() {
            // There is one page only, whatever the length of materials.
            return 1;
        }
    }
}
