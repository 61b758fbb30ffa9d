/*
 * A bottom bar for picking background items: it inflates its layout, has BgManager build the
 * groups and the pages per group, and feeds them to a paged grid, a horizontal group strip and a
 * page indicator. Selecting a page highlights its group in the strip, and tapping a group jumps
 * the pager to that group's first page. Grid taps and the cancel button are forwarded to the
 * onBgBarItemClickListener set from outside. The online store button opens a configurable activity
 * with the app and function names from setRequestInfo. onResume calls initData again to rebuild
 * the data and adapters.
 */
package com.nordavia.libfuncview.background;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nordavia.libfuncview.R;
import com.nordavia.libfuncview.background.adapter.GridViewAdapter;
import com.nordavia.libfuncview.background.adapter.GroupViewAdapter;
import com.nordavia.libfuncview.background.adapter.PagerAdapter;
import com.nordavia.libfuncview.background.view.CircleIndicator;
import com.nordavia.libfuncview.onlinestore.OnlineStoreConfig;
import com.nordavia.libfuncview.res.GroupRes;
import com.nordavia.libfuncview.setting.SettingActivity;

import java.util.List;

import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class BgBarView extends FrameLayout {
    /**
     * Callbacks to the host; both are skipped while no listener is set.
     */
    public interface onBgBarItemClickListener{
        void onStickerItemClicked(DMWBRes item, int group);

        void onCancelItemClicked();
    }

    private onBgBarItemClickListener mListener;

    /**
     * Static, so shared by every instance; the pager height is computed from these two when a bar
     * is constructed.
     */
    public static int grid_line_count = 2;
    public static int grid_item_count = 10;

    private Context     mContext;

    /**
     * Group_pagerscount holds the number of pages each group takes up, in group order, and is what
     * maps pager positions to groups.
     */
    private int[] group_itemscount;
    private int[] group_pagerscount;
    private List<GroupRes> list_groups;

    private ViewPager   viewPager;
    private PagerAdapter    pagerAdapter;
    private RecyclerView    viewStickerGroup;
    private GroupViewAdapter stickerGroupViewAdapter;

    private CircleIndicator indicator;
    private View    btn_setting;
    private View btn_onlinestore;
    private View    img_newicon;
    private ImageView img_morestore;

    /**
     * Activity started by the online store button; when null the button does nothing.
     */
    private Class   mOnlineStoreActivity;

    // 请求在线贴纸的应用名称
    private String requestAppName;
    // 请求在线贴纸的功能名称
    private String requestFunName;

    private BgManager bgManager;

    public BgBarView(Context context) {
        super(context);

        initView(context);
    }

    private void   initView(Context context){
        mContext = context;

        // The layout is attached to this FrameLayout, so the findViewById calls below resolve
        // inside it.
        LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bar_bg, this, true);

        // The config supplies the default store activity; setOnlineStoreActivity can replace it
        // afterwards.
        setOnlineStoreActivity(OnlineStoreConfig.getStickerOnlineStoreAcitvity());

        viewPager = findViewById(R.id.viewpager_1);
        viewStickerGroup = findViewById(R.id.recyclerview_1);
        indicator = findViewById(R.id.indicator);

        btn_onlinestore = findViewById(R.id.onlinestore);
        btn_onlinestore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnlineStoreActivity != null){
                    img_newicon.setVisibility(View.INVISIBLE);
                    // Storing any value under this key keeps the new icon hidden on later
                    // constructions.
                    DMPreferencesUtil.save(mContext, "xlb_stickerbar_new", "stickerbar_new_icon", "newicon_clicked");

                    Intent i = new Intent(mContext, mOnlineStoreActivity);
                    i.putExtra("appName", requestAppName);
                    i.putExtra("funName", requestFunName);
                    mContext.startActivity(i);
                }
            }
        });
        btn_setting = findViewById(R.id.stickersetting);

        findViewById(R.id.ly_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onCancelItemClicked();
                }
            }
        });

        // Must run after the pager, group strip and indicator are found, since initData sets
        // adapters on them.
        initData();

        int screenWidth = DMScreenInfoUtil.screenWidth(mContext);

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Integer division gives 10/2 = 5 items per row, and 5/2f = 2.5, so on a 1080 px screen
        // the pager is 1080/2.5 = 432 px tall.
        params.height = (int)((float)screenWidth/((grid_item_count/grid_line_count)/2f));
        params = viewStickerGroup.getLayoutParams();
        // On a 1080 px screen: group strip 120 px, store button 180 px wide; the setting button
        // gets width 0.
        params.height = screenWidth/9;

        params = btn_onlinestore.getLayoutParams();
        params.width = screenWidth/6;
        params = btn_setting.getLayoutParams();
        params.width = 0;

        // Found only after initData, but the store click handler reads it only when a click
        // arrives, by which time it is set.
        img_newicon = findViewById(R.id.img_newicon);
        if (DMPreferencesUtil.get(mContext, "xlb_stickerbar_new", "stickerbar_new_icon") != null){
            img_newicon.setVisibility(View.INVISIBLE);
        }else{
            img_newicon.setVisibility(View.VISIBLE);
        }

        img_morestore = findViewById(R.id.img_morestore);
        // The hint animation plays only while its key is absent, and the key is written right
        // away, so it plays just once unless the preferences are cleared.
        if (DMPreferencesUtil.get(mContext, "stickerbar_store_icon", "store_icon_anim") == null){
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.stickerbar_morestore_icon_anim);
            img_morestore.startAnimation(animation);

            DMPreferencesUtil.save(mContext, "stickerbar_store_icon", "store_icon_anim", "anim_showed");
        }
    }

    private void   initData(){
        // A new manager each call, so onResume picks up any change in groups or page counts.
        bgManager = new BgManager(mContext);

        list_groups = bgManager.getList_groups();
        group_pagerscount = bgManager.getGroup_pagerscount();

        pagerAdapter = new PagerAdapter(mContext, list_groups);
        viewPager.setAdapter(pagerAdapter);
        // The listeners of an earlier initData (this one's and the indicator's) are dropped first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener is attached to a page's grid only when that page is selected; it
                // forwards the grid's item position as the second argument.
                GridViewAdapter adapter = pagerAdapter.getmAdapters().get(position);
                adapter.setOnGridViewItemClikListener(new GridViewAdapter.onGridViewItemClikListener() {
                    @Override
                    public void onClick(int position, DMWBRes item, boolean isSelect) {
                        if (mListener != null){
                            mListener.onStickerItemClicked(item, position);
                        }
                    }
                });

               // 根据页码找到所属分组
               int groud_pos = 0;
               int idx = 0;
               // Finds the first group whose running page total exceeds the position; with counts
               // [2, 3], position 3 gives 2 (not past), then 5 (past), so group 1. A position past
               // all pages ends with groud_pos equal to the number of groups.
               for (; groud_pos < group_pagerscount.length; groud_pos++){
                   idx += group_pagerscount[groud_pos];

                   if (position-idx < 0){
                       break;
                   }
               }

                stickerGroupViewAdapter.setSelectedPos(groud_pos);
                viewStickerGroup.scrollToPosition(groud_pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener above acts only when a page is selected, so the first page is wired here;
        // this needs at least one page.
        GridViewAdapter adapter = pagerAdapter.getmAdapters().get(0);
        adapter.setOnGridViewItemClikListener(new GridViewAdapter.onGridViewItemClikListener() {
            @Override
            public void onClick(int position, DMWBRes item, boolean isSelect) {
                if (mListener != null){
                    mListener.onStickerItemClicked(item, position);
                }
            }
        });

        stickerGroupViewAdapter = new GroupViewAdapter(mContext, list_groups);
        viewStickerGroup.setAdapter(stickerGroupViewAdapter);
        viewStickerGroup.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        stickerGroupViewAdapter.setOnGroupItemClikListener(new GroupViewAdapter.onGroupItemClikListener() {
            @Override
            public void onClick(int position) {
                // Jumps to the sum of the earlier groups' page counts; with counts [2, 3], tapping
                // group 1 goes to page 2 without animation. A tap one past the last group opens
                // the settings screen; higher positions do nothing.
                if (position < list_groups.size()){
                    int idx = 0;
                    for (int i = 0; i < position; i++){
                        idx += bgManager.getGroup_pagerscount()[i];
                    }

                    viewPager.setCurrentItem(idx, false);
                }else{
                    if (position == list_groups.size()){
                        Intent intent = new Intent(mContext, SettingActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        // The indicator gets the per-group page counts before being bound to the pager.
        indicator.setGroup_pagerscount(group_pagerscount);
        indicator.setViewPager(viewPager);
    }

    /**
     * Sets only the app name; requestFunName keeps its earlier value.
     */
    public void setRequestAppName(String requestAppName) {
        this.requestAppName = requestAppName;
    }

    public void setRequestInfo(String requestAppName, String requestFunName) {
        this.requestAppName = requestAppName;
        this.requestFunName = requestFunName;
    }

    /**
     * Rebuilds the manager and adapters, and the pager's page change listeners with them.
     */
    public void onResume(){
        initData();
    }

    public void setItemClickListener(onBgBarItemClickListener listener){
        this.mListener = listener;
    }

    public void setOnlineStoreActivity(Class clazz){
        this.mOnlineStoreActivity = clazz;
    }
}
