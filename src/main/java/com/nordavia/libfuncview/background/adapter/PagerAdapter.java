/*
 * Splits a list of resource groups into ViewPager pages, one RecyclerView grid for each chunk of
 * BgBarView.grid_item_count resources in a group. Each page's GridViewAdapter is given its page
 * index within its group. All pages and adapters are built in the constructor and kept for the
 * pager's lifetime. instantiateItem and destroyItem only attach and detach these prebuilt views.
 */
package com.nordavia.libfuncview.background.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.libfuncview.background.BgBarView;
import com.nordavia.libfuncview.res.GroupRes;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
	private Context mContext;
	private List<RecyclerView> mItemViewList = new ArrayList<RecyclerView>();
	private List<GridViewAdapter> mAdapters = new ArrayList<GridViewAdapter>();
	private GridViewAdapter currentAdapter;

	public PagerAdapter(Context context, List<GroupRes> list) {
		this.mContext = context;
		for (int i = 0; i < list.size(); i++) {
			int size = list.get(i).getList_res().size();
			// Float division then ceiling rounds a partial page up: 10 resources at 8 per page
			// give 2 pages, and an empty group gives none.
			int pager_size = (int) Math.ceil(size/(float)BgBarView.grid_item_count);

			for(int j = 0; j < pager_size; j ++){
				RecyclerView recyclerView = new RecyclerView(mContext);
				recyclerView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				GridViewAdapter adapter = new GridViewAdapter(mContext, list.get(i), j);
				recyclerView.setAdapter(adapter);

				// The span count is the same quotient GridViewAdapter uses to size its square
				// cells, so one row spans the screen width.
				GridLayoutManager layoutManager = new GridLayoutManager(context, BgBarView.grid_item_count/BgBarView.grid_line_count);
				recyclerView.setLayoutManager(layoutManager);

				mAdapters.add(adapter);
				mItemViewList.add(recyclerView);
			}
		}
	}

	@Override
	public int getCount() {
		return mItemViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mItemViewList.get(position));
		return mItemViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mItemViewList.get(position));
	}

	public void notifyAllData() {
	}

	public GridViewAdapter getCurrentAdapter() {
		return currentAdapter;
	}

	/**
	 * Returns the live list of adapters in page order across groups, so an index matches the pager
	 * position.
	 */
	public List<GridViewAdapter> getmAdapters() {
		return mAdapters;
	}
}
