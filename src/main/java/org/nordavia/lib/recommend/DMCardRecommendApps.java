/*
 * Launches DMCardRecommendActivity with its colors, and optionally an ad id, packed as intent
 * extras. Colors travel as decimal strings, e.g. Color.BLACK becomes "-16777216", which the
 * activity turns back into an int with Integer.parseInt. Launch failures are caught and dropped,
 * so callers get no signal that the screen did not open.
 */
package org.nordavia.lib.recommend;

import android.app.Activity;
import android.content.Intent;

import org.nordavia.lib.recommend.local.DMCardRecommendActivity;

public class DMCardRecommendApps {
	public static void recommend(Activity activity, int colorTop, int colorText) {
		try {
			Intent intent = new Intent(activity, DMCardRecommendActivity.class);
			intent.putExtra("topcolor", String.valueOf(colorTop));
			intent.putExtra("textcolor", String.valueOf(colorText));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
	}

	/**
	 * Without a "textcolor" extra the activity keeps its default white title and back text.
	 */
	public static void recommend(Activity activity, int colorTop) {
		try {
			Intent intent = new Intent(activity, DMCardRecommendActivity.class);
			intent.putExtra("topcolor", String.valueOf(colorTop));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
	}

	// Facebook
	public static void recommendWithFacebookAd(Activity activity, int colorTop, String nativeAd) {
		try {
			Intent intent = new Intent(activity, DMCardRecommendActivity.class);
			intent.putExtra("topcolor", String.valueOf(colorTop));
			intent.putExtra("nativeAdId", nativeAd);
			activity.startActivity(intent);
		} catch (Throwable e) {
		}
	}
}
