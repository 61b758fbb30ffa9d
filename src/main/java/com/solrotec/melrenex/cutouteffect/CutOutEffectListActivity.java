/*
 * Shows the cutout effects as a two-column staggered grid and opens a slide screen at the tapped
 * position. onCreate builds the views first. It then uses effects already held by the
 * CutoutEffectLibData singleton, or starts a load and builds the grid when its LiveData delivers a
 * list. initData wires the layout manager, adapter, spacing decoration and click listener. The
 * back button calls onBackPressed, and the save button opens sharing with the app name and a
 * description.
 */
package com.solrotec.melrenex.cutouteffect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;
import com.solrotec.melrenex.util.UmengPointUtils;

import java.util.List;

import org.nordavia.lib.share.DMShareOtherApp;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class CutOutEffectListActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private View backView;
    // 特效
    private RecyclerView mRecyclerView;
    private CutOutEffectListAdapter mLibAdapter;
    private StaggeredGridLayoutManager linearManager;
    private View saveView;
    /**
     * Holds the list from the latest initData call; the click listener reads resource names from
     * it.
     */
    private List<CutEffectRes> cutEffectResList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutouteffect);
        mContext = this;
        initView();

        // With no effects loaded yet, the list is built once the LiveData delivers them; the
        // observer is bound to this activity's lifecycle, and the load starts here.
        List<CutEffectRes> effects = CutoutEffectLibData.getInstance().getEffects();
        if (effects.size() == 0) {
            CutoutEffectLibData.getInstance().getData(getApplicationContext());
            CutoutEffectLibData.getInstance().getLiveData().observe(this, new Observer<List<CutEffectRes>>() {
                @Override
                public void onChanged(List<CutEffectRes> data) {
                    initData(data);
                }
            });
        } else {
            initData(effects);
        }

        UmengPointUtils.sendPastePageShow(this, "cutpaster_show");
    }

    //***********************************初始化
    void initView() {
        findViewById(R.id.nonet).setVisibility(View.GONE);
        backView = findViewById(meltavik.best.libcamera.R.id.btn_back);
        backView.setOnClickListener(this);
        saveView = findViewById(R.id.btn_effectsave);
        saveView.setOnClickListener(this);
    }

    /**
     * Runs either directly from onCreate or on each LiveData emission, replacing the layout
     * manager and the adapter every time.
     */
    void initData(List<CutEffectRes> cutEffectResList) {
        mRecyclerView = (RecyclerView) findViewById(R.id.cy_content);
        // Two vertical columns. GAP_HANDLING_NONE leaves gaps in place instead of moving items
        // between spans.
        linearManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        linearManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(linearManager);
        this.cutEffectResList = cutEffectResList;
        mLibAdapter = new CutOutEffectListAdapter(this, cutEffectResList);
        mRecyclerView.setAdapter(mLibAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each side gets 5dp, so neighbouring columns sit 10dp apart. That roughly matches
                // the adapter's item width of half the screen minus 10dp, making two items plus
                // their margins span the screen.
                int spacing = DMScreenInfoUtil.dip2px(CutOutEffectListActivity.this, 5);//需要的间距（单位为PX）
                int viewLayoutPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                // Layout positions 0 and 1 form the first row of the two columns, so they get a
                // double top gap (10dp instead of 5dp).
                if (viewLayoutPosition == 0 || viewLayoutPosition == 1) {
                    outRect.top = spacing * 2;//需要的间距（单位为PX）
                } else {
                    outRect.top = spacing;//需要的间距（单位为PX）
                }

                outRect.left = spacing;
                outRect.right = spacing;
                outRect.bottom = spacing;
            }
        });
        mLibAdapter.setEffectItemClickLinstener(new CutOutEffectListAdapter.EffectItemClickLinstener() {
            @Override
            public void onItemClicked(int pos) {
                // The logging is wrapped so that a bad position or a missing name still lets
                // navigation go ahead.
                try {
                    UmengPointUtils.sendPasteClick(CutOutEffectListActivity.this,
                            CutOutEffectListActivity.this.cutEffectResList.get(pos).getResName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent mIntent = new Intent();
                mIntent.setClass(CutOutEffectListActivity.this, CutOutEffectSlideActivity.class);
                // Only the index is passed, not the resource itself.
                mIntent.putExtra("list_pos", pos);
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back id comes from a different R class than the save id.
        if (id == meltavik.best.libcamera.R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_effectsave) {
            String title = getResources().getString(meltavik.best.libcamera.R.string.app_name);
            String content = getResources().getString(R.string.share_app_describe);
            DMShareOtherApp.toOtherApp(this, null, title, content);
        }
    }

}
