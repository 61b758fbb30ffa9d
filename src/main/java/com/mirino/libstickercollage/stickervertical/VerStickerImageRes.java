/*
 * Holds one vertical sticker group or sticker item and turns its file names into bitmaps, choosing
 * the source by its location type: app assets, a file on storage, a sticker config read through
 * DMPreferencesUtil, or an async online loader. Assets are decoded in RGB_565 at a sample size,
 * which is usually 2, so half width and height. Besides the images, it carries what VerStickerView
 * needs to lay a group out in its shared pager: the group's page count, its first global page,
 * whether it is a recommendation page, and whether it came from a local JSON config.
 */
package com.mirino.libstickercollage.stickervertical;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirino.libstickercollage.R;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.onlineImage.DMAsyncImageLoader;
import org.nordavia.lib.resource.DMWBImageRes;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class VerStickerImageRes extends DMWBImageRes {
	
	protected String iconPressedFileName;
	/**
	 * A rec group is shown as a single banner page with the page indicator hidden, not as sticker
	 * grids.
	 */
	private boolean isRec = false;
	private String [] stickers;
	private String path;
	private String materialDir;
	private Boolean islock = false;
	private int positionInleftMenu;
	private int stickerNumber;
	private String stickersUrlBase;
	/* 表示是否需要show new标签 */
	private boolean isShowNewTag;
	/* true表示本地json文件配置，false表示热更新的json文件配置 */
	private boolean isNativeJsonSticker;

	/* 该标签下总共的页数 */
	private int pagerNumber;
	/* 该标签第一页在全部页中的索引 */
	private int indexOfAllPagerNumberLeft;
	
	public boolean isRec() {
		return isRec;
	}

	public void setRec(boolean isRec) {
		this.isRec = isRec;
	}

	public String getIconPressedFileName() {
		return iconPressedFileName;
	}

	public String[] getStickers() {
		return stickers;
	}

	public void setStickers(String[] stickers) {
		this.stickers = stickers;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMaterialDir() {
		return materialDir;
	}

	public void setMaterialDir(String materialDir) {
		this.materialDir = materialDir;
	}

	public void setIconPressedFileName(String iconPressedFileName) {
		this.iconPressedFileName = iconPressedFileName;
	}

	/**
	 * inSampleSize takes every scale-th pixel in each axis, so a 200x100 asset with scale 2
	 * decodes to 100x50, and RGB_565 drops alpha at 2 bytes per pixel. A null name gives null, and
	 * any exception is printed and also gives null.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName,int scale) {
		Bitmap image = null;
		if (fileName == null) {
			return null;
		} else {
			try {
				AssetManager am = context.getResources().getAssets();
				InputStream is = am.open(fileName);
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inPreferredConfig = Bitmap.Config.RGB_565;
				op.inSampleSize = scale;
				op.inPurgeable = true;
				op.inInputShareable = true;
				image = BitmapFactory.decodeStream(is, null, op);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return image;
		}
	}
	
	@Override
	public void getImageBitmap(final Context context, final DMWBImageRes.OnResImageLoadListener listener) {
		
		if (imageType == null) {
			if (listener != null) {
				listener.onImageLoadFaile();
			}
		}

		// RES and ASSERT take the same path: both read imageFileName from assets at half size.
		if (imageType == DMWBRes.LocationType.RES) {
			if (listener != null) {
				Bitmap b = DMBitmapUtil.getImageFromAssetsFile(getResources(), imageFileName,2);
				listener.onImageLoadFinish(b);
			}
		} else if (imageType == DMWBRes.LocationType.ASSERT) {
			if (listener != null) {
				Bitmap b = DMBitmapUtil.getImageFromAssetsFile(getResources(), imageFileName,2);
				listener.onImageLoadFinish(b);
			}
		} else if (imageType == DMWBRes.LocationType.CACHE) {
			if (listener != null) {
				Bitmap b = DMBitmapUtil.getImageFromSDFile(context, imageFileName,2);
				listener.onImageLoadFinish(b);
			}
		} else if (imageType == DMWBRes.LocationType.ONLINE) {
			// For ONLINE, the stored config string is parsed and its "stickers_data" array is
			// searched for an entry whose "name" equals the image file name. On the first match,
			// the URL bitmap is reported and the method returns. Parse errors are swallowed, so
			// the local file path below is used instead.
			String imgFileName = getImageFileName();
			if (imgFileName != null && !imgFileName.equals("")){
				String jsonContent = "";
				jsonContent = DMPreferencesUtil.get(context,"config","stickerconfig");
				if(jsonContent != null){
					try {
						JSONObject jsonObject = new JSONObject(jsonContent);
						JSONArray jsonarray = jsonObject.getJSONArray("stickers_data");
						for (int i = 0 ; i < jsonarray.length() ; i ++){
							JSONObject jsonObj = jsonarray.getJSONObject(i);
							String name = jsonObj.getString("name");
							if (name.equals(getImageFileName())){
								if (listener != null) {
									listener.onImageLoadFinish(getImageBitmapFromUrl());
								}
								return;
							}
						}
					} catch (Exception e) {
					}
				}
			}

			String filename = onlineImageResLocalFile(context);
			Bitmap img = BitmapFactory.decodeFile(filename);
			if (listener != null) {
				listener.onImageLoadFinish(img);
			}
		}
	}
	
	/**
	 * Builds the path filesDir/material/<name>/<name>; for name "cat" that is
	 * <filesDir>/material/cat/cat. The material folder is created if absent, but null is returned
	 * unless both the group folder and the file already exist.
	 */
	private String onlineImageResLocalFile(Context context){
		String filepath = "";
		filepath = context.getFilesDir().getAbsolutePath();
		String materialDirPath = filepath + "/material";
		File file = new File(materialDirPath);
		if (!file.exists()){
			file.mkdir();
		}
		String groupDirPath = filepath + "/material/" + getName();
		file = new File(groupDirPath);
		
		if (file.exists()){
			String imageFilePath = filepath + "/material/" + getName() + "/" + getName();
			file = new File(imageFilePath);
			if (file.exists()){
				return imageFilePath;
			}
		}
		
		return null;
	}
	
	/**
	 * Asks the async loader for the icon file at the given sample rate. A bitmap handed back at
	 * once is returned, and hideView is gone. Otherwise null is returned, and the callback later
	 * puts the result into iconIv or shows a download failure toast. Without a context, nothing is
	 * loaded.
	 */
	public Bitmap getImageBitmapFromUrl(final ImageView iconIv,final ImageView hideView,int samplerate){
		if (this.context != null){
			
			Bitmap cachedImage = VerAsyncImageLoader.getInstance().loadImageBitamp(this.context,getIconFileName(),new DMAsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap result) {
					if (iconIv != null){
						iconIv.setImageBitmap(result);
					}
				}
				
				@Override
				public void imageLoadedError(Exception e) {
					Toast.makeText(VerStickerImageRes.this.context, VerStickerImageRes.this.context.getString(R.string.warning_failed_download), Toast.LENGTH_LONG).show();
					
				}
			}, samplerate);
			
			if (cachedImage != null){
				if (hideView != null){
					hideView.setVisibility(View.GONE);
				}
				
				return cachedImage;
			}
		}else{
			return null;
		}
		return null;
	}
	
	public Bitmap getIconPressedBitmap() {
		String imgFullPathName = getIconPressedFileName();
		Bitmap bitmap = null;
		bitmap = getImageFromAssetsFile(this.context,imgFullPathName,2);
		return bitmap;
	}

	@Override
	public Bitmap getIconBitmap() {
		String imgFullPathName = getIconFileName();
		Bitmap bitmap = null;
		bitmap = getImageFromAssetsFile(this.context,imgFullPathName,2);
		return bitmap;
	}
	
	public Bitmap getIconBitmap(final ImageView iconIv) {
		Bitmap bitmap = null;
		// Online icons go through the loader only when the group did not come from local JSON;
		// local-JSON groups fall to the asset branch, as do RES and ASSERT.
		if (getIconType() == DMWBRes.LocationType.ONLINE && !this.isNativeJsonSticker()){
			bitmap = getImageBitmapFromUrl(iconIv,null,2);
		}else if (getIconType() == DMWBRes.LocationType.CACHE){
			bitmap = DMBitmapUtil.getImageFromSDFile(this.context,getIconFileName(),2);
		}else{
			String imgFullPathName = getIconFileName();
			bitmap = getImageFromAssetsFile(this.context,imgFullPathName,2);
		}
		
		return bitmap;
	}
	
	public Bitmap getIconBitmap(final ImageView iconIv,ImageView hideView) {
		Bitmap bitmap = null;
		if (getIconType() == DMWBRes.LocationType.ONLINE&& !this.isNativeJsonSticker()){
			bitmap = getImageBitmapFromUrl(iconIv,hideView,2);
		}else if (getIconType() == DMWBRes.LocationType.CACHE){
			bitmap = DMBitmapUtil.getImageFromSDFile(this.context,getIconFileName(),2);
		}else{
			// The asset branch hides hideView at once, since no async load will follow.
			if (hideView != null){
				hideView.setVisibility(View.GONE);
			}
			String imgFullPathName = getIconFileName();
			bitmap = getImageFromAssetsFile(this.context,imgFullPathName,2);
		}
		return bitmap;
	}
	
	
	public Bitmap getImageBitmap() {
		String imgFullPathName = getImageFileName();
		Bitmap bitmap = null;
		bitmap = getImageFromAssetsFile(this.context,imgFullPathName,2);
		
		return bitmap;
	}

	/**
	 * Decodes at full size, then scales by the longer side to fit size. A 300x150 icon with size
	 * 100 gives scale 1/3 and a 100x50 result. The resolution argument is not read.
	 */
	public Bitmap getIconBitmap(int size, int resolution) {
		String imgFullPathName = getIconFileName();
		Bitmap icon =  getImageFromAssetsFile(this.context,imgFullPathName,1);
		if (icon == null || icon.isRecycled()){
			return null;
		}
		float scale = 1.0f;
		if (icon.getWidth() > icon.getHeight()){
			scale = (size * 1.0f) / (icon.getWidth());
		}else{
			scale = (size * 1.0f) / (icon.getHeight());
		}
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		Bitmap nbmp = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(),m,true);
		
		
		// createBitmap can return the source itself when the matrix changes nothing, as at scale
		// 1, so the source is recycled only when a new bitmap was made.
		if (icon != null && icon != nbmp && icon.isRecycled() == false) {
			icon.recycle();
		}
		return nbmp;
	}

	public  void  setIslock(boolean islock){
		this.islock=islock;
	}

	public  Boolean  getIslock(){
		return islock;
	}

	public void setStickersUrlBase(String stickersUrlBase) {
		this.stickersUrlBase = stickersUrlBase;
	}

	public String getStickersUrlBase() {
		return stickersUrlBase;
	}

	public int getPositionInleftMenu() {
		return positionInleftMenu;
	}

	public void setPositionInleftMenu(int positionInleftMenu) {
		this.positionInleftMenu = positionInleftMenu;
	}

	public int getStickerNumber() {
		return stickerNumber;
	}

	public void setStickerNumber(int stickerNumber) {
		this.stickerNumber = stickerNumber;
	}

	public boolean isShowNewTag() {
		return isShowNewTag;
	}

	public void setShowNewTag(boolean showNewTag) {
		isShowNewTag = showNewTag;
	}

	public boolean isNativeJsonSticker() {
		return isNativeJsonSticker;
	}

	public void setNativeJsonSticker(boolean nativeJsonSticker) {
		isNativeJsonSticker = nativeJsonSticker;
	}

	public int getPagerNumber() {
		return pagerNumber;
	}

	public void setPagerNumber(int pagerNumber) {
		this.pagerNumber = pagerNumber;
	}

	public void setIndexOfAllPagerNumberLeft(int indexOfAllPagerNumberLeft) {
		this.indexOfAllPagerNumberLeft = indexOfAllPagerNumberLeft;
	}

	public int getIndexOfAllPagerNumberLeft() {
		return indexOfAllPagerNumberLeft;
	}
}
