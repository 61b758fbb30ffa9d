/*
 * Builds a fixed catalog of camera filter entries and turns each entry's filter type into a GPU
 * filter. The constructor fills resList with one CameraGPUFilterRes per CameraFilterType constant,
 * and resList_ori keeps a shallow snapshot of that starting order. CameraFilterFactory maps a type
 * to a tone-curve filter (.acv asset) or a lookup filter (PNG asset), and plain GPUImageFilter
 * covers the rest. Each entry renders its preview icon by running that filter over a shared source
 * bitmap and caching the result until dispose. The singleton also tracks a selected index that
 * cycles, random picks and type lookups all read and write.
 */
package meltavik.best.libcamera.view.camerafilterbar;

import android.content.Context;
import android.graphics.Bitmap;

import meltavik.best.libcamera.R;
import meltavik.best.libcamera.filters.GPUImageLookupFilter64;

import com.miribex.lib.bitmap.BitmapDbUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.nordavia.instafilter.GPUFilter;
import org.nordavia.instafilter.resource.GPUFilterRes;
import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.bitmap.multi.DMBitmapDbUtil;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImageLookupFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImageToneCurveFilter;
import org.nordavia.lib.filter.listener.OnPostFilteredListener;
import org.nordavia.lib.resource.DMWBAsyncPostIconListener;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.resource.manager.DMWBManager;

public class FilterArtManager implements DMWBManager {

	/**
	 * Holds the one shared manager, created lazily by getInstance.
	 */
	private String strValue;
	private static FilterArtManager instance = null;

	private Context mContext;
	/**
	 * Public and mutable: callers and addLikeWhichFilter can reorder it or add entries, so indexes
	 * into it change.
	 */
	public List<GPUFilterRes> resList = new  ArrayList<GPUFilterRes>();
	/**
	 * Replaced at the end of the constructor by a shallow clone of resList, so it keeps the
	 * starting order even after entries are added to the front of resList.
	 */
	private List<GPUFilterRes> resList_ori = new  ArrayList<GPUFilterRes>();

	/**
	 * Index into resList, not into resList_ori, so it follows the list's current order.
	 */
	private int currentselect_index = 0;

	public enum CameraFilterType {
		NO_FILTER,//无滤镜
		LS_CHOCOLATE,//乔克力
		LS_SNNSHINE,//阳光
		LS_MOREN,
		LUT_1,
		LUT_5,
		LUT_6,
		LUT_FUZHOUT_2,
		LUT_FUZHOUT_4,
		LUT_FUZHOUT_5,
		MT_2,
		MT_3,
		MT_4,
		MT_5,
		MT_6,
		MT_8,
		MT_9,
		WT_3,
		WT_4,
		WT_6,
		WT_7,
		WT_9,
		WT_10,
		WT_12,
		WT_13,
		WT_14,
	}

	/**
	 * Copies the entry named name from the snapshot to the front of resList, so resList then holds
	 * that entry twice and every later index shifts by one. Names are localized display strings,
	 * so name must match translated text. If nothing matches, index ends at the snapshot size and
	 * get throws IndexOutOfBoundsException.
	 */
	public void addLikeWhichFilter(String name){
		int index;
		for (index = 0; index < resList_ori.size() && !resList_ori.get(index).getName().equals(name); index++){
		}
		resList.add(0,resList_ori.get(index));
	}

	public static class CameraFilterFactory {
		/**
		 * Builds a new filter on each call, loading the curve or lookup image from assets every
		 * time. NO_FILTER and any unlisted type give a plain GPUImageFilter.
		 */
		public static GPUImageFilter createFilter(Context context, CameraFilterType type) {
			GPUImageFilter filter;
			switch (type) {
				case LS_CHOCOLATE:
					filter = getToneCurveFilter(context, "filter_luf/camera_filter/4chocolate.acv");
					break;
				case LS_SNNSHINE:
					filter = getToneCurveFilter(context, "filter_luf/camera_filter/17snnshine.acv");
					break;
				case LS_MOREN:
					filter = getToneCurveFilter(context, "filter_luf/camera_filter/21moren.acv");
					break;

				case LUT_1:
					filter = getLookupFilter512(context, "filter_luf/camera_filter/lut_1.png");
					break;
				case LUT_5:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/lut_5.png");
					break;
				case LUT_6:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/lut_6.png");
					break;
				case LUT_FUZHOUT_2:
					filter = getLookupFilter512(context, "filter_luf/camera_filter/lut_fuzhout_2.png");
					break;
				case LUT_FUZHOUT_4:
					filter = getLookupFilter512(context, "filter_luf/camera_filter/lut_fuzhout_4.png");
					break;
				case LUT_FUZHOUT_5:
					filter = getLookupFilter512(context, "filter_luf/camera_filter/lut_fuzhout_5.png");
					break;
				case MT_2:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/mt_2.png");
					break;
				case MT_3:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/mt_3.png");
					break;
				case MT_4:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/mt_4.png");
					break;
				case MT_5:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/mt_5.png");
					break;
				case MT_6:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/mt_6.png");
					break;
				case MT_8:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/mt_8.png");
					break;
				case MT_9:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/mt_9.png");
					break;
				case WT_3:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/wt_3.png");
					break;
				case WT_4:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/wt_4.png");
					break;
				case WT_6:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/wt_6.png");
					break;
				case WT_7:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/wt_7.png");
					break;
				case WT_9:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/wt_9.png");
					break;
				case WT_10:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/wt_10.png");
					break;
				case WT_12:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/wt_12.png");
					break;
				case WT_13:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/wt_13.png");
					break;
				case WT_14:
					filter = getLookupFilter64(context, "filter_luf/camera_filter/wt_14.png");
					break;

				case NO_FILTER:
				default:
					filter = new GPUImageFilter();
			}
			return filter;
		}


		/**
		 * Uses GPUImageLookupFilter, while getLookupFilter64 uses GPUImageLookupFilter64. Each
		 * type's PNG has to be routed to the matching helper. Both helpers set a mix of 0.8f.
		 */
		private static GPUImageFilter getLookupFilter512(Context context, String pngPath) {
			GPUImageLookupFilter filter = new GPUImageLookupFilter();
			filter.setBitmap(BitmapDbUtil.getImageFromAssetsFile(context.getResources(), pngPath));
			filter.setMix(0.8f);
			return filter;
		}

		private static GPUImageFilter getLookupFilter64(Context context, String pngPath) {
			GPUImageLookupFilter64 filter = new GPUImageLookupFilter64();
			filter.setBitmap(BitmapDbUtil.getImageFromAssetsFile(context.getResources(), pngPath));
			filter.setMix(0.8f);
			return filter;
		}


		/**
		 * If the .acv asset can't be opened or read, a plain GPUImageFilter is returned instead,
		 * so a missing curve file leaves the image unchanged instead of failing.
		 */
		private static GPUImageFilter getToneCurveFilter(Context context, String acv) {
			GPUImageToneCurveFilter toneCurveFilter_1 = new GPUImageToneCurveFilter ();
			try {
				final InputStream is_1 = context.getResources().getAssets().open(acv);
				toneCurveFilter_1.setFromAcvCurveFileInputStream(is_1);
			} catch (IOException e) {
				return new GPUImageFilter();
			}
			return toneCurveFilter_1;
		}
	}

	/**
	 * Registers the entries in display order. The string resource becomes both the entry's name
	 * and its label, and the icon path points into assets. This call order sets the default index
	 * of each filter, starting with NO_FILTER at 0.
	 */
	public FilterArtManager(Context context) {
		mContext = context;

		resList.clear();

		initAssetItem(R.string.camera_filter_name_Original, "filter_luf/icon/icon_00.png", CameraFilterType.NO_FILTER);
		initAssetItem(R.string.camera_filter_name_Natural,  "filter_luf/icon/icon_01.png", CameraFilterType.WT_9);
		initAssetItem(R.string.camera_filter_name_Breeze, "filter_luf/icon/icon_02.png", CameraFilterType.LUT_6);
		initAssetItem(R.string.camera_filter_name_Gorgeous, "filter_luf/icon/icon_03.png", CameraFilterType.LUT_FUZHOUT_2);
		initAssetItem(R.string.camera_filter_name_Glossy, "filter_luf/icon/icon_04.png", CameraFilterType.LUT_5);
		initAssetItem(R.string.camera_filter_name_lucid, "filter_luf/icon/icon_05.png", CameraFilterType.WT_13);
		initAssetItem(R.string.camera_filter_name_Pure, "filter_luf/icon/icon_06.png", CameraFilterType.WT_6);
		initAssetItem(R.string.camera_filter_name_Charm, "filter_luf/icon/icon_07.png", CameraFilterType.MT_5);
		initAssetItem(R.string.camera_filter_name_Splendid, "filter_luf/icon/icon_08.png", CameraFilterType.MT_6);
		initAssetItem(R.string.camera_filter_name_Queen, "filter_luf/icon/icon_09.png", CameraFilterType.MT_4);
		initAssetItem(R.string.camera_filter_name_Paris, "filter_luf/icon/icon_10.png", CameraFilterType.LUT_1);
		initAssetItem(R.string.camera_filter_name_Romantic, "filter_luf/icon/icon_11.png", CameraFilterType.MT_8);
		initAssetItem(R.string.camera_filter_name_Frozen,"filter_luf/icon/icon_12.png", CameraFilterType.LUT_FUZHOUT_4);
		initAssetItem(R.string.camera_filter_name_Cream, "filter_luf/icon/icon_13.png", CameraFilterType.LUT_FUZHOUT_5);
		initAssetItem(R.string.camera_filter_name_Noble,"filter_luf/icon/icon_14.png", CameraFilterType.LS_CHOCOLATE);
		initAssetItem(R.string.camera_filter_name_Luna, "filter_luf/icon/icon_15.png", CameraFilterType.WT_14);
		initAssetItem(R.string.camera_filter_name_Kiss, "filter_luf/icon/icon_16.png", CameraFilterType.WT_4);
		initAssetItem(R.string.camera_filter_name_Marryme, "filter_luf/icon/icon_17.png", CameraFilterType.LS_SNNSHINE);
		initAssetItem(R.string.camera_filter_name_Pink, "filter_luf/icon/icon_18.png", CameraFilterType.LS_MOREN);
		initAssetItem(R.string.camera_filter_name_Lovely,"filter_luf/icon/icon_19.png", CameraFilterType.MT_3);
		initAssetItem(R.string.camera_filter_name_Mellow, "filter_luf/icon/icon_20.png", CameraFilterType.WT_10);
		initAssetItem(R.string.camera_filter_name_Milk, "filter_luf/icon/icon_21.png", CameraFilterType.WT_12);
		initAssetItem(R.string.camera_filter_name_Cocoa,"filter_luf/icon/icon_22.png", CameraFilterType.MT_2);
		initAssetItem(R.string.camera_filter_name_Sophie, "filter_luf/icon/icon_23.png", CameraFilterType.WT_3);
		initAssetItem(R.string.camera_filter_name_Noir,"filter_luf/icon/icon_24.png", CameraFilterType.MT_9);
		initAssetItem(R.string.camera_filter_name_Dusk, "filter_luf/icon/icon_25.png", CameraFilterType.WT_7);
		// Snapshots the list only after all entries are added. The clone is shallow, so both lists
		// share the same resource objects, including their cached icons.
		resList_ori = (List<GPUFilterRes>) ((ArrayList )resList).clone();
	}

	private GPUFilterRes initAssetItem(int tagID, String name, CameraFilterType type) {
		CameraGPUFilterRes res = new CameraGPUFilterRes();
		// The localized string becomes the lookup key, so getRes(String) and addLikeWhichFilter
		// match on the text for the current locale.
		String tag = mContext.getResources().getString(tagID);
		res.setContext(mContext);
		res.setName(tag);
		res.setIconFileName(name);
		res.setIconType(DMWBRes.LocationType.ASSERT);
		res.setIsShowText(true);
		res.setShowText(tag);
		res.setCameraFilterType(type);
		resList.add(res);
		return res;
	}

	public int getCount() {
		return resList.size();
	}

	public DMWBRes getRes(int idx) {
		return resList.get(idx);
	}

	/**
	 * Returns the first entry whose name is an exact match, or null. Duplicates added by
	 * addLikeWhichFilter sit at the front, so the first match found is the duplicate.
	 */
	public DMWBRes getRes(String name) {
		for (int i = 0; i < resList.size(); i++) {
			DMWBRes res = resList.get(i);
			if (res.getName().compareTo(name) == 0) {
				return res;
			}
		}
		return null;
	}

	public boolean isRes(String name) {
		return false;
	}

	/**
	 * Resource entry that knows its CameraFilterType and can produce a filtered preview from src.
	 * The result goes into filtered and stays there until dispose.
	 */
	public static class CameraGPUFilterRes extends GPUFilterRes{
		private CameraFilterType mCameraFilterType;
		private Bitmap src;
		private Bitmap filtered;

		public void setCameraFilterType(CameraFilterType mCameraFilterType) {
			this.mCameraFilterType = mCameraFilterType;
		}
		public CameraFilterType getCameraFilterType(){
			return mCameraFilterType;
		}

		public void setSRC(Bitmap s){
			src = s;
		}
		public Bitmap getSRC(){
			return src;
		}

		/**
		 * For FILTERED icons it returns the raw src and sets asyncIcon, so the caller is expected
		 * to fetch the filtered preview through getAsyncIconBitmap. Any type that isn't FILTERED
		 * or RES is read from assets.
		 */
		public Bitmap getIconBitmap(){
			if(this.getIconType() == LocationType.FILTERED){
				asyncIcon = true;
				return src;
			}
			if(getIconType() == LocationType.RES){
				return DMBitmapDbUtil.getImageFromResourceFile(context,getIconID());
			}else{//LocationType.ASSERT
				return DMBitmapUtil.getImageFromAssetsFile(getResources(),getIconFileName());
			}
		}

		/**
		 * Posts the cached preview at once when it exists and isn't recycled. Otherwise it filters
		 * src asynchronously with a new filter from the factory, caches the result and posts it in
		 * the callback. If src is null, the synchronized block throws NullPointerException, the
		 * catch returns, and the listener is never called.
		 */
		public void getAsyncIconBitmap(DMWBAsyncPostIconListener listener){


			if(null != filtered && !filtered.isRecycled()){
				listener.postIcon(filtered);
			}else{
				try {
					synchronized (src) {
						GPUFilter.asyncFilterForFilter(src, CameraFilterFactory.createFilter(context, mCameraFilterType), new OnPostFilteredListener() {
							@Override
							public void postFiltered(Bitmap b) {
								filtered = b;
								listener.postIcon(filtered);
							}
						});
					}
				}catch (Throwable e){
					return;
				}
			}
		}

		/**
		 * Recycles the cached preview and clears it, so the next getAsyncIconBitmap rebuilds it
		 * from src.
		 */
		@Override
		public void dispose() {
			if(null != filtered && !filtered.isRecycled()){
				filtered.recycle();
			}
			filtered = null;
		}
	}

	/**
	 * Double-checked locking creates the manager once, with the application context, so the
	 * singleton does not hold on to the caller's context.
	 */
	public static FilterArtManager getInstance(Context context) {
		if (instance == null) {
			synchronized (FilterArtManager.class) {
				if (instance == null) {
					instance = new FilterArtManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public List<GPUFilterRes> getResList(){
		return resList;
	}

	public int getCurrentselect_index() {
		return currentselect_index;
	}

	public void setCurrentselect_index(int currentselect_index) {
		this.currentselect_index = currentselect_index;
	}

	/**
	 * Picks uniformly over the current resList, so a filter added twice is twice as likely. An
	 * empty list makes nextInt throw.
	 */
	public CameraGPUFilterRes getRandomRes(){
		return (CameraGPUFilterRes) resList.get(new Random().nextInt(resList.size()));
	}

	/**
	 * Moves the selection one step and wraps around. With 26 entries, index 25 forward becomes 0,
	 * and index 0 backward becomes 25. The new index is stored before the entry is returned.
	 */
	public CameraGPUFilterRes turnSelectRes(boolean forward){
		int i = getCurrentselect_index();
		if(forward){
			if(i < resList.size() -1){
				i += 1;
			}else{
				i = 0;
			}
		}else {
			if(i <= 0){
				i = resList.size() -1;
			}else{
				i -= 1;
			}
		}
		setCurrentselect_index(i);
		if(null == resList){
			return null;
		}
		return (CameraGPUFilterRes) resList.get(getCurrentselect_index());
	}

	public CameraGPUFilterRes getSelectRes(){
		if(null == resList){
			return null;
		}
		return (CameraGPUFilterRes) resList.get(getCurrentselect_index());
	}

	/**
	 * Selects the first entry whose type equals type. Entries that aren't CameraGPUFilterRes still
	 * advance the counter, so the index stays aligned with resList. If nothing matches, the index
	 * ends at the list size and a later getSelectRes throws.
	 */
	public void setSelectRes(CameraFilterType type){
		if(null == resList){
			return;
		}
		int i=0;
		for(GPUFilterRes res : resList){
			if(res instanceof CameraGPUFilterRes){
				if(((CameraGPUFilterRes) res).getCameraFilterType().equals(type))
					break;
			}
			i++;
		}
		setCurrentselect_index(i);
	}

}
