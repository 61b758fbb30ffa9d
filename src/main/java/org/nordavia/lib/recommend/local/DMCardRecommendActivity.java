/*
 * Shows the card list of recommended apps under a colored top bar. onCreate reads the colors and
 * an ad id from the launching intent, then initView fills the list with DMCardRecommendManager
 * data through DMCardRecommendAdapter. Install taps come back through operatorEvent, and onDestroy
 * has the adapter release its bitmaps and the shared list.
 */
package org.nordavia.lib.recommend.local;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nordavia.lib.activity.DMFragmentActivityTemplate;
import org.nordavia.lib.otherapp.DMOtherApp;
import org.nordavia.lib.sysoperation.R;

public class DMCardRecommendActivity extends DMFragmentActivityTemplate
		implements DMCardRecommendAdapter.OnInstallClickListener {
	final static String TAG = "GiftRecommendActivity";
	ListView recommendListView;
	DMCardRecommendAdapter adapter;

	View install_photomirror;
	View install_instabox;
	View install_blendpic;
	View install_lidow;
	TextView txt_photomirror, txt_instabox, txt_blendpic;
	DMCardRecommendManager mg;

	/**
	 * Row index reserved for the ad; handleList may lower it to the list size.
	 */
	private int AD_INDEX = 2;
	private LayoutInflater inflater;

	private List<Map<String, String>> list;
	private int topBarColor = Color.BLACK;
	private int textBarColor = Color.WHITE;
	private boolean changeTextColor = false;

	private String facebookNativeAdCardId;
	private View facebookNativeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dm_card_recommend);
		try {
			Intent intent = getIntent();
			String topcolor = intent.getStringExtra("topcolor");
			// A missing or non-numeric "topcolor" throws here, and the outer catch then skips
			// reading "textcolor" and "nativeAdId", leaving black, white and null.
			topBarColor = Integer.parseInt(topcolor);
			topcolor = intent.getStringExtra("textcolor");
			// changeTextColor turns true only when the extra parses; otherwise the layout's own
			// text color stays.
			if (topcolor != null && topcolor.length() > 0) {
				try {
					textBarColor = Integer.parseInt(topcolor);
					changeTextColor = true;
				} catch (Exception e) {
				}
			}

			facebookNativeAdCardId = intent.getStringExtra("nativeAdId");

		} catch (Exception e) {

		}

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// The adapter holds the same list object as the list field, so this call also empties
			// that list.
			adapter.recycleAllBitmap();
			adapter = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void initView() {
		FrameLayout top_home = (FrameLayout) findViewById(R.id.top_home);
		top_home.setOnClickListener(new BtnBackOnClickListener());
		FrameLayout top_rec = (FrameLayout) findViewById(R.id.top_relative_temp);
		top_rec.setBackgroundColor(topBarColor);

		TextView top_title = (TextView) findViewById(R.id.top_title_id);
		TextView txtBack_id = (TextView) findViewById(R.id.txtBack_id);

		if (changeTextColor) {
			top_title.setTextColor(textBarColor);
			txtBack_id.setTextColor(textBarColor);
		}

		recommendListView = (ListView) findViewById(R.id.recommendListView);
		mg = new DMCardRecommendManager(this);
		list = mg.getData();

		adapter = new DMCardRecommendAdapter(this, list);
		adapter.setInstallClickListener(this);
		recommendListView.setAdapter(adapter);
	}

	public void openOtherApp(String packageName, String startActivityName) {
		Intent intent = new Intent();
		// NEW_TASK lets the other app start in its own task; with an explicit component, an absent
		// package or activity makes startActivity throw ActivityNotFoundException.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName comp = new ComponentName(packageName, startActivityName);
		intent.setComponent(comp);
		intent.setAction("android.intent.action.VIEW");
		startActivity(intent);
	}

	public void downloadOtherApp(String packageName) {
		// Builds a market: scheme URI from the package name to open the store listing.
		String uriMarket = "market://details?id=" + packageName;
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(uriMarket));
		startActivity(intent);
	}

	@Override
	public void operatorEvent(int type, String packageName, String startActivityName) {
		// The type argument is not used here; only the package and activity names are passed on.
		DMOtherApp.openIntentOrInMarket(this, packageName, startActivityName);
	}

	public void handleList() {
		if (list == null) {
			if (mg == null) {
				mg = new DMCardRecommendManager(this);
			}
			list = mg.getData();
		}
		// empty entry reserved for the ad slot
		HashMap<String, String> map = new HashMap<String, String>();
		// With AD_INDEX 2, a list of two maps gives 1 < 2, so AD_INDEX stays 2 and the empty map
		// lands at index 2; a list of one map moves AD_INDEX to 1. With five maps the slot index
		// stays 2, but the map is still appended at the end.
		if (list.size() - 1 < AD_INDEX) {
			AD_INDEX = list.size();
			list.add(map);
			return;
		}
		list.add(map);
	}

	class BtnBackOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();

		}
	}

}
