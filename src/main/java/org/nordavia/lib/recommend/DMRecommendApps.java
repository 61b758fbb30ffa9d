/*
 * Opens DMLocalRecommendActivity with the top bar color as a decimal string extra. That activity
 * parses the value unguarded, so this method always supplies it.
 */
package org.nordavia.lib.recommend;

import android.app.Activity;
import android.content.Intent;

import org.nordavia.lib.recommend.local.DMLocalRecommendActivity;

public class DMRecommendApps {
	public static void recommend(Activity activity, int topcolor) {
		try {
			Intent intent = new Intent(activity, DMLocalRecommendActivity.class);
			intent.putExtra("topcolor", String.valueOf(topcolor));
			activity.startActivity(intent);
		} catch (Throwable e) {
		}
	}
}
