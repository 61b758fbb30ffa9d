/*
 * Shows a full-screen promotional start page over the host activity when a given package is not
 * installed. The page is torn down after 2.5 seconds, on a skip tap, or on a tap elsewhere that
 * also opens the store page for that package. loadStartPageRecData inflates the overlay, wires
 * both click listeners, adds it to the content view, loads the asset bitmap through
 * bindImageViewData and schedules the timed dismissal. Each dismissal path clears the image and
 * posts recycleImageViewData to the handler, which removes the children, recycles the bitmap and
 * hides the overlay.
 */
package org.nordavia.lib.reqdata;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.SysRecommend.R;
import org.nordavia.lib.bitmap.DMBitmapUtil;

public class DMRec_StartPage {

	private Activity mHostActivity;
	private Bitmap bt_rec_start_page;
	private ImageView img_rec_start_page;
	private RelativeLayout rec_view;
	/**
	 * Created with the instance, so it posts to the looper of the thread that constructed this
	 * object.
	 */
	private Handler handler = new Handler();
	private Runnable runnableAlpha;
	private String mBeRecAppPackagename;
	private RelativeLayout rl_skip;

	public void loadStartPageRecData(Activity hostActivity, String beRecAppPackagename) {
		mHostActivity = hostActivity;
		mBeRecAppPackagename = beRecAppPackagename;
		// Nothing is inflated or shown when the package is already present.
		boolean hasInstalled = isHasInstalled(mBeRecAppPackagename, mHostActivity);
		if (hasInstalled) {
			return;
		}

		LayoutInflater factory = (LayoutInflater) mHostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rec_view = (RelativeLayout) factory.inflate(R.layout.dm_view_rec_start_page, null, false);
		img_rec_start_page = (ImageView) rec_view.findViewById(R.id.img_rec_start_page);
		rl_skip = (RelativeLayout) rec_view.findViewById(R.id.rl_skip);

		rl_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling both views first stops a second tap from dismissing again or opening
				// the store twice.
				rec_view.setClickable(false);
				rec_view.setEnabled(false);
				rl_skip.setClickable(false);
				rl_skip.setEnabled(false);

				if (img_rec_start_page != null)
					img_rec_start_page.setImageBitmap(null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						recycleImageViewData();
					}
				});
			}
		});

		rec_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rec_view.setClickable(false);
				rec_view.setEnabled(false);
				rl_skip.setClickable(false);
				rl_skip.setEnabled(false);

				if (img_rec_start_page != null)
					img_rec_start_page.setImageBitmap(null);
				// Only a tap on the page body launches the store; the skip area just dismisses.
				handRecommendInstall(mHostActivity, mBeRecAppPackagename);
				handler.post(new Runnable() {
					@Override
					public void run() {
						recycleImageViewData();
					}
				});
			}
		});

		FrameLayout.LayoutParams paramsFL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The overlay goes on top of whatever content the host already set, filling the window.
		hostActivity.addContentView(rec_view, paramsFL);
		bindImageViewData();

		runnableAlpha = new Runnable() {
			@Override
			public void run() {
				if (img_rec_start_page != null)
					img_rec_start_page.setImageBitmap(null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						recycleImageViewData();
					}
				});
			}
		};
		// The tap handlers do not cancel this timed dismissal, so recycleImageViewData may run
		// twice; its null checks turn the second run into little more than hiding the overlay
		// again.
		handler.postDelayed(runnableAlpha, 2500);
	}

	public void bindImageViewData() {
		if (img_rec_start_page == null) {
			return;
		}

		// The view is cleared before the old bitmap is recycled, so it never draws a recycled
		// bitmap.
		img_rec_start_page.setImageBitmap(null);

		if (bt_rec_start_page != null) {
			if (!bt_rec_start_page.isRecycled()) {
				bt_rec_start_page.recycle();
				bt_rec_start_page = null;
			}
		}
		bt_rec_start_page = null;

		Resources resource = mHostActivity.getResources();
		// The image is read from the host app's assets on every bind.
		bt_rec_start_page = DMBitmapUtil.getImageFromAssetsFile(resource, "img_rec_startpage.jpg");

		img_rec_start_page.setImageBitmap(bt_rec_start_page);
	}

	public void recycleImageViewData() {
		// Dropping the image reference also makes later timed or click callbacks skip their
		// setImageBitmap calls.
		if (img_rec_start_page != null) {
			img_rec_start_page.setImageBitmap(null);
			img_rec_start_page = null;
			if (rec_view != null) {
				rec_view.removeAllViews();
			}
		}

		if (bt_rec_start_page != null) {
			if (!bt_rec_start_page.isRecycled()) {
				bt_rec_start_page.recycle();
				bt_rec_start_page = null;
			}
		}
		bt_rec_start_page = null;

		// The overlay stays attached to the host content and is only hidden.
		if (rec_view != null) {
			rec_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Same membership test as DMRecData_Dynamic2.isAvailable: a null name counts as not installed.
	 */
	public boolean isHasInstalled(String packageNameStr, Context context) {
		if (null == packageNameStr)
			return false;

		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageNameStr);
	}

	private void handRecommendInstall(Context context, String packageName) {
		if (null == packageName) {
			return;
		}

		if (packageName.length() <= 0) {
			return;
		}

		// Tries the market scheme first and, if no app handles it, the Play Store web page. Any
		// other failure is ignored, as are null or empty package names.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
	}

}
