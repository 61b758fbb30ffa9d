/*
 * Builds a full-screen settings screen with one page per category from SettingResManager. The
 * pages are shown in a ViewPager and mirrored by a horizontal tab RecyclerView: selecting a page
 * highlights and scrolls to its tab, and clicking a tab moves the pager. Each page is a
 * SettingListView over its manager's group list. Clicking a group on the third page opens a
 * SettingEffectListView overlay over the root layout. Leaving by the back key, the back button or
 * the done button first calls onlistChangedDone on every page, then finishes.
 */
package com.nordavia.libfuncview.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nordavia.libfuncview.R;
import com.nordavia.libfuncview.res.GroupRes;
import com.nordavia.libfuncview.setting.adapter.SettingPageAdapter;
import com.nordavia.libfuncview.setting.adapter.SettingVpTabListAdapter;
import com.nordavia.libfuncview.setting.view.SettingEffectListView;
import com.nordavia.libfuncview.setting.view.SettingListView;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.resource.DMWBRes;

public class SettingActivity extends AppCompatActivity{
    private View btn_back;
    private View btn_done;
    private FrameLayout lyRoot;
    /**
     * Pages for the ViewPager, one SettingListView per SettingRes entry in the same order, so page
     * index, tab index and list index all match.
     */
    private List<View> viewList = new ArrayList<>();
    private ViewPager viewPager;
    private SettingResManager settingResManager;
    private SettingVpTabListAdapter settingVpTabListAdapter;
    private RecyclerView rvVptab;
    private SettingListView settingListView;
    /**
     * Overlay currently shown over lyRoot, or null when none is open; the overlay's close click
     * removes it and resets this field.
     */
    private SettingEffectListView settingEffectListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_setting);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        // Hides the status bar as well as the action bar hidden above.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same exit path as both buttons, so page changes are applied
        // before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onlistChangedDone();
            finish();
        }
        return false;
    }

    private void initView() {
        lyRoot = (FrameLayout) findViewById(R.id.ly_act_setting_root);
        btn_back = findViewById(R.id.btn_back);
        btn_done = findViewById(R.id.btn_done);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onlistChangedDone();
                finish();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onlistChangedDone();
                finish();
            }
        });

        settingResManager = new SettingResManager(this);

        // Each SettingListView gets the manager's group list and also the manager itself.
        for (int i = 0; i < settingResManager.getSettingResList().size(); i++) {
            List<GroupRes> resGroupList = settingResManager.getSettingResList().get(i).getResManagerInterface().getResGroupList();
            SettingListView settingPosterLisstView = new SettingListView(this,
                    resGroupList,
                    settingResManager.getSettingResList().get(i).getResManagerInterface());
            viewList.add(settingPosterLisstView);
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        SettingPageAdapter settingPageAdapter = new SettingPageAdapter(this, viewList);
        viewPager.setAdapter(settingPageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // settingVpTabListAdapter and rvVptab are assigned below this registration; this
                // works because the callback only runs after initView has set them.
                settingVpTabListAdapter.setSelectPos(position);
                rvVptab.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rvVptab = (RecyclerView) findViewById(R.id.recyclerview_vp);
        // Tabs come from the same SettingRes entries as the pages, typed as DMWBRes, so tab i and
        // page i describe the same category.
        settingVpTabListAdapter = new SettingVpTabListAdapter(this, settingResManager.getSettingBMWBResList());
        rvVptab.setAdapter(settingVpTabListAdapter);
        rvVptab.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        settingVpTabListAdapter.setItemClickListener(new SettingVpTabListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                viewPager.setCurrentItem(position, true);
            }

        });

        // Index 2 is the third SettingRes entry, the one built with EffectBarManager; this cast
        // and the get(2) below depend on that order in SettingResManager.
        settingListView = (SettingListView) viewList.get(2);
        settingListView.setOnListItemClickListener(new SettingListView.onListItemClickListener() {
            @Override
            public void onItemClicked(int index, DMWBRes dmwbRes) {
                // Only group entries open the overlay; clicks on other entries are ignored here.
                if (dmwbRes instanceof GroupRes) {
                    List<DMWBRes> list_res = ((GroupRes) dmwbRes).getList_res();
                    if (list_res.size()>0){
                        int addPosition = -1;
                        // Keeps the index of the last entry whose name ends with "_add"; for names
                        // a, b_add, c_add it ends at 2, so only c_add is removed below.
                        for (int i = 0; i < list_res.size();i++){
                            if (list_res.get(i).getName().endsWith("_add"))
                                 addPosition = i;
                        }
                        if (addPosition>=0)
                            list_res.remove(addPosition);
                    }
                    // The overlay gets the filtered list and the effect manager, the same manager
                    // that backs this page.
                    settingEffectListView = new SettingEffectListView(SettingActivity.this, list_res, settingResManager.getSettingResList().get(2).getResManagerInterface());
                    settingEffectListView.setOnItemClickLinstener(new SettingEffectListView.onItemClickLinstener() {
                        @Override
                        public void onClick() {
                            // After the field has been cleared, a repeat close does nothing.
                            if (settingEffectListView != null) {
                                lyRoot.removeView(settingEffectListView);
                                settingEffectListView = null;
                            }
                        }
                    });
                    // Added last, so it fills the whole root and is drawn over the pager and tabs.
                    lyRoot.addView(settingEffectListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
        });

    }

    /**
     * Asks every page to apply its pending list changes; the cast holds because initView only adds
     * SettingListView pages. With no pages it does nothing.
     */
    private void onlistChangedDone() {
        if (viewList.size()>0){
            for (int i = 0; i < viewList.size(); i++) {
                ((SettingListView)viewList.get(i)).onlistChangedDone();
            }
        }

    }


}
