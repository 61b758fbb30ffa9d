/*
 * Shows a sticker picker: a horizontal list of sticker groups above a ViewPager whose pages are
 * every group's pages placed end to end. VerStickerGroupManager prepares the groups, and its
 * callback then builds the pager and may preselect a group. A tap on a group jumps the pager to
 * that group's first global page. Swiping selects the group that owns the page and updates the
 * page indicator. Five GridViews are reused for all sticker pages by position modulo 5. Chosen
 * stickers, close, add-more and recommendation clicks go to OnStickerNewChooseListener.
 */
package com.mirino.libstickercollage.stickervertical;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mirino.libstickercollage.R;
import com.mirino.libstickercollage.stickervertical.sticker.StickerDataWrapper;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.onlineImage.DMImageViewOnline;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;
import org.nordavia.lib.ui.DMHorizontalListView;

public class VerStickerView extends FrameLayout {

	private Context context;
	private ViewPager mViewPager;
	/**
	 * Holds the adapter for grid i at index i, matching the grid list in initItem; instantiateItem
	 * relies on both using the same index.
	 */
	private final List<VerStikcerListAdapter> mVerStikcerListAdapterList = new ArrayList<VerStikcerListAdapter>();
	private VerStickerGroupAdapterNew stickerGroupAdapter;
	/**
	 * Set only in initItem, so group clicks work only after the group data callback has built the
	 * pager.
	 */
	private ViewPageHelper viewPageHelper;

	/*
	 * 选择贴纸界面类型标志，false表示为简易型，默认为true
	 */
	private boolean isNormalShow = true;
	/* 表示是否需要显示默认的标签 */
	private boolean isDefaultShow = false;
	/* 默认显示的标签 */
	private StickerGroup defaultStickerGroup;
	
	VerStickerGroupManager groupManager;

	DMHorizontalListView horizontalListView;

	public void setOnStickerNewChooseListener(OnStickerNewChooseListener listener) {
		this.mListener = listener;
	}

	private OnStickerNewChooseListener mListener;
	
	
	/**
	 * Every constructor runs init before initGroup, because initGroup looks up the list view in
	 * the layout that init inflates.
	 */
	public VerStickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initGroup();
	}
	
	/**
	 * 需要显示默认标签时调用此构造函数
	 */
	public VerStickerView(Context context, StickerGroup group) {
		super(context);
		this.isNormalShow = true;
		this.isDefaultShow = true;
		this.defaultStickerGroup = group;
		init(context);
		initGroup();
	}
	
	/**
	 * 简版界面调用此构造函数
	 */
	public VerStickerView(Context context, boolean isNormalShow) {
		super(context);
		this.isNormalShow = isNormalShow;
		init(context);
		initGroup();
	}
	
	public boolean isNormalShow() {
		return isNormalShow;
	}

	public void setNormalShow(boolean isNormalShow) {
		this.isNormalShow = isNormalShow;
	}
	
	/**
	 * 作用:显示出主界面，加载对应的布局
	 * 方法:通过解析xml文件来添加相应的控件
	 */
	public void init(final Context context) {
		this.context = context;
		inflate(getContext(), R.layout.st_view_sticker_v, this);
		
		findViewById(R.id.fl_sure).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onStickerClose();
				}
			}
		});
		
		findViewById(R.id.btn_addmore).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onStickerMoreToActivity();
				}
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		float h = DMScreenInfoUtil.dip2px(context, 210);
		ObjectAnimatorUtils.performYAnimate(findViewById(R.id.ly_funcbar), h, 0, ObjectAnimatorUtils.FucBarDuration, null);
		
	}
	
	/**
	 * group显示的Adapter初始化
	 */
	private void initGroup() {
		// A new manager and adapter are made on every call, which is how updateView reloads the
		// groups.
		groupManager = new VerStickerGroupManager(getContext());
		stickerGroupAdapter = new VerStickerGroupAdapterNew(getContext(), this,groupManager);
		stickerGroupAdapter.setSelectpos(0);
		horizontalListView = (DMHorizontalListView) findViewById(R.id.HorizontalListView);
		horizontalListView.setAdapter(stickerGroupAdapter);
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickStickerGroupItem(position,true);
			}
		});
		// The pager is built only here, when the data is ready. In the simple layout, the group
		// whose key is stored under "sp_smd"/"key_smd_apply" is selected after 300 ms. Otherwise,
		// a default group is selected after 200 ms. A key that is not found (-1) selects nothing.
		groupManager.prepareData(new VerStickerGroupManager.DataCallback() {
			
			@Override
			public void dataDown() {
				stickerGroupAdapter.notifyDataSetChanged();
				initItem();
				if (!isNormalShow){
					String key = DMPreferencesUtil.get(context, "sp_smd",
							"key_smd_apply");
					final int index = stickerGroupAdapter.getItemPositionByKey(key);
					if (index != -1){
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								clickStickerGroupItem(index,false);
								
							}
						}, 300);
					}
				}else if (isDefaultShow){
					isDefaultShow = false;
					String key = defaultStickerGroup.getName();
					final int index = stickerGroupAdapter.getItemPositionByKey(key);
					if (index != -1){
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								clickStickerGroupItem(index, false);
								
							}
						}, 200);
					}
				}
			}
		});
		
	}
	
	/**
	 * Programmatic calls center the group in the list: with items 60 dp wide, the offset is
	 * 60dp*position - (screenWidth - 60dp)/2. At one pixel per dp, a 360 px screen and position 5,
	 * that is 300 - 150 = 150. User taps skip the scroll. Both jump without animation to the
	 * group's first global page.
	 */
	public void clickStickerGroupItem(int position,boolean isClick) {
		if (!isClick) {
			int posx = DMScreenInfoUtil.dip2px(getContext(), 60)
					* position
					- (DMScreenInfoUtil.screenWidth(getContext()) - DMScreenInfoUtil
							.dip2px(getContext(), 60)) / 2;
			horizontalListView.scrollTo(posx);
		}
		VerStickerImageRes res = stickerGroupAdapter.getItem(position);
		viewPageHelper.setCurrentItem(res.getIndexOfAllPagerNumberLeft(),
				false);

	}
	
	/**
	 * Old adapters are disposed and the list is emptied before initGroup, so the next initItem
	 * fills indexes 0 to 4 again.
	 */
	public void updateView(){
		if (stickerGroupAdapter != null) {
			stickerGroupAdapter.dispose();
		}
		stickerGroupAdapter = null;
		
		for (VerStikcerListAdapter adapter : mVerStikcerListAdapterList) {
			adapter.dispose();
		}
		mViewPager.setAdapter(null);
		mVerStikcerListAdapterList.clear();
		initGroup();
	}
	

	/**
	 * 贴纸专辑指示器ViewPager的Adapter初始化
	 */
	private void initItem() {

		// Each grid's click listener keeps its own adapter, so a tap reports the sticker of
		// whatever page that grid shows at the moment.
		final List<GridView> gridViewList = new ArrayList<GridView>();
		for (int i = 0; i < 5; i++) {
			GridView gridView = (GridView) LayoutInflater.from(getContext())
					.inflate(R.layout.ver_gridview, null, false);
			gridViewList.add(gridView);
			final VerStikcerListAdapter stickerItemAdapter = new VerStikcerListAdapter(
					getContext());
			mVerStikcerListAdapterList.add(stickerItemAdapter);

			gridView.setAdapter(stickerItemAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					okClick(stickerItemAdapter.getItem(position));
				}
			});
		}

		viewPageHelper = new ViewPageHelper(mViewPager);
		final VerPageIndicatorView vp_indicator = (VerPageIndicatorView) findViewById(R.id.vp_indicator);

		// The indicator starts on the group owning global page 0, with its selected page counted
		// from that group's first page.
		int pos = stickerGroupAdapter.getPosByAllPagesIndex(0);// 0代表指示器全局P
		stickerGroupAdapter.setSelectpos(pos);
		VerStickerImageRes res = stickerGroupAdapter.getItem(pos);
		if (res != null && res.isRec()) {
			vp_indicator.setVisibility(View.GONE);
		}
		if (res != null) {
			vp_indicator.initIndicator(res.getPagerNumber());
			vp_indicator.setSelectedPage(0 - res.getIndexOfAllPagerNumberLeft());
		}
		PagerAdapter mAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return groupManager.getAllGroupPagesNumber();// 调用ViewPager共有多少页
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The five grids stay: instantiateItem moves them, and one may already show
				// another page. Other pages leave the pager.
				if (!gridViewList.contains(object)) {
					container.removeView((View) object);
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				int pos = stickerGroupAdapter.getPosByAllPagesIndex(position);
				VerStickerImageRes res = stickerGroupAdapter.getItem(pos);
				// A rec group's page is its banner layout, filled from the matching entry in
				// StickerDataWrapper's recs by name. If no name matches, the layout is added
				// empty, with no download action.
				if (res.isRec()) {
					List<StickerGroup> recs = StickerDataWrapper.getInstance()
							.getRecs();
					StickerGroup group = null;
					for (StickerGroup t : recs) {
						if (res.getName().equals(t.getName())) {
							group = t;
							break;
						}
					}

					View view = LayoutInflater.from(getContext()).inflate(
							R.layout.sticker_bar_item_style_one, null, false);
					if (group != null) {
						DMImageViewOnline rec_icon = (DMImageViewOnline) view
								.findViewById(R.id.rec_icon);
						rec_icon.setImageBitmapFromUrl(group.getBanner());
						TextView rec_name = (TextView) view
								.findViewById(R.id.rec_name);
						rec_name.setText(group.getName());

						final StickerGroup recGroup = group;
						view.findViewById(R.id.rec_download).setOnClickListener(
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (recGroup != null) {
											if (mListener != null) {
												mListener.onRecClick(recGroup);
											}
										}
									}
								});
					}

					container.addView(view);
					return view;
				} else {
					// Page 12 uses grid 2, which shows the stickers starting at the index the
					// group adapter gives for that page.
					int gridViewIndex = position % 5;
					VerStikcerListAdapter stickerItemAdapter = mVerStikcerListAdapterList
							.get(gridViewIndex);
					int start = stickerGroupAdapter.getStartIndexByP(res, position);
					stickerItemAdapter.setStickerDataManager(res, start);
					GridView gridView = gridViewList.get(gridViewIndex);
					// A view can have only one parent, so a reused grid is taken off its current
					// parent before being added here.
					ViewGroup gridViewParent = (ViewGroup) gridView.getParent();
					if (gridViewParent != null) {
						gridViewParent.removeView(gridView);
					}

					container.addView(gridView);
					return gridView;
				}
			}
		};
		mViewPager.setAdapter(mAdapter);

		// updateView builds the pages again; the listener of the earlier build goes.
		mViewPager.clearOnPageChangeListeners();
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Maps the global page to its group, highlights it and scrolls the list to
				// pos*60dp, the item's left edge. If the group's first page is 7, page 8 marks
				// indicator page 1.
				int pos = stickerGroupAdapter.getPosByAllPagesIndex(position);
				stickerGroupAdapter.setSelectpos(pos); // 设置变色
				int posx = DMScreenInfoUtil.dip2px(context, 60) * pos;
				horizontalListView.scrollTo(posx);
				VerStickerImageRes res = stickerGroupAdapter.getItem(pos);
				if (res.isRec()) {
					vp_indicator.initIndicator(0);
					vp_indicator.setVisibility(View.GONE);
				} else {
					vp_indicator.initIndicator(res.getPagerNumber());
					vp_indicator.setVisibility(View.VISIBLE);
				}
				vp_indicator.setSelectedPage(position
						- res.getIndexOfAllPagerNumberLeft());
			}
		});
	}
	
	/**
	 * Local-JSON stickers are switched to asset type with the icon file as the image before
	 * reporting. This changes the shared res object, so later loads of it also read from assets.
	 */
	private void okClick(VerStickerImageRes res){
		if (this.mListener != null){
			List<DMWBRes> resList  = new ArrayList<DMWBRes>();
			if (res.isNativeJsonSticker()){
				res.setImageType(DMWBRes.LocationType.ASSERT);
				res.setImageFileName(res.getIconFileName());
				res.setIconType(DMWBRes.LocationType.ASSERT);
			}
			resList.add(res);
			this.mListener.onStickerChoose(resList);
		}
	}
	
	public  interface  OnStickerNewChooseListener{
		public  void  onStickerChoose(List<DMWBRes> res);	
		public  void  onStickerClose();
		public  void  onRecClick(StickerGroup group);
		public  void  onStickerMoreToActivity();
	}

	/**
	 * Releases the group and grid adapters but leaves the pager adapter in place.
	 */
	public void dispose() {
		if (stickerGroupAdapter != null) {
			stickerGroupAdapter.dispose();
		}
		if (mVerStikcerListAdapterList != null) {
			for (VerStikcerListAdapter adapter : mVerStikcerListAdapterList) {
				adapter.dispose();
			}
		}
	}

	/**
	 * 加载默认初始的标签
	 * @param group
	 */
	public void defaultSelect(StickerGroup group) {
		// A negative index means the name was not found; a found group is handled like a tap, so
		// the list does not scroll to center it.
		if (groupManager != null) {
			int i = groupManager.getGroupIndexByKey(group.getName());
			if (i >= 0) {
				clickStickerGroupItem(i, true);
			}
		}
	}
	
	public void onResumeGroupManager() {
	}
}
