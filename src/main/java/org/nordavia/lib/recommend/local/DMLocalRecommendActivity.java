/*
 * Shows the plain recommendation list. onCreate colors the top bar from the "topcolor" extra,
 * wires the back area and calls loadRecommendData, which builds a DMRecommendManager and hands its
 * data to DMRecommendAdapter. Install taps return through operatorEvent, and onDestroy lets the
 * adapter recycle its bitmaps.
 */
package org.nordavia.lib.recommend.local;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.nordavia.lib.activity.DMFragmentActivityTemplate;
import org.nordavia.lib.otherapp.DMOtherApp;
import org.nordavia.lib.sysoperation.R;

public class DMLocalRecommendActivity extends DMFragmentActivityTemplate
		implements DMRecommendAdapter.OnInstallClickListener {
	ListView recommendListView;
	DMRecommendAdapter adapter;
	
	boolean isRecInstaSquare = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dm_recommend);
		Intent intent = getIntent();
		String topcolor = intent.getStringExtra("topcolor");
		// Defaults to true when the extra is absent, as in launches from DMRecommendApps.
		isRecInstaSquare = intent.getBooleanExtra("isRecInstaSquare", true);
		// Not guarded: a missing or non-numeric "topcolor" throws NumberFormatException and
		// onCreate fails.
		int topBarColor = Integer.parseInt(topcolor);
		FrameLayout top_rec=(FrameLayout) findViewById(R.id.top_rec);
		top_rec.setBackgroundColor(topBarColor);

        FrameLayout top_home=(FrameLayout) findViewById(R.id.top_home);
        top_home.setOnClickListener(new BtnBackOnClickListener());
		recommendListView = (ListView) findViewById(R.id.recommendListView);

		loadRecommendData();

	}

	public void loadRecommendData(){
		DMRecommendManager manager = new DMRecommendManager(this);
		manager.setIsRecommendInstaSquare(isRecInstaSquare);
		adapter = new DMRecommendAdapter(this, manager.getData());
		adapter.setInstallClickListener(this);
		recommendListView.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.recycleAllBitmap();
			adapter = null;
		}
	}
	
	@Override
	public void operatorEvent(String packageName, String startActivityName) {

		// Only the package and activity names arrive; this adapter's listener carries no type.
		DMOtherApp.openIntentOrInMarket(this, packageName, startActivityName);

	}
	
	public static int getImageQuality(){
		return 612;
	}
}
