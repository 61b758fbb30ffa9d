package org.nordavia.lib.recapp;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.nordavia.lib.activity.DMFragmentActivityTemplate;
import org.nordavia.lib.otherapp.DMOtherApp;

/**
 * Shows the app that DMRecData_Dynamic picked: item "popIndex" of the reply "popItemJson". OK opens
 * the app (its market page when it is not installed), Cancel closes the screen.
 */
public class DMRecommendAppActivity_Dynamic extends DMFragmentActivityTemplate {
    private DMRecommendAppView_Dynamic recView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DMRecommendAppItem_Dynamic item = getPopItem(getIntent());
        if (item == null) {
            finish();
            return;
        }
        recView = new DMRecommendAppView_Dynamic(this, null);
        recView.initWithTAdItem(item);
        recView.setOnClickListener(new DMRecommendAppView_Dynamic.OnDynamicAdViewClickEvent() {
            @Override
            public void onOkClick() {
                DMOtherApp.openIntentOrInMarket(DMRecommendAppActivity_Dynamic.this, item.getBeRecAppPackageName(), item.getBeRecAppStartActivity());
                finish();
            }

            @Override
            public void onCanceClick() {
                finish();
            }
        });
        setContentView(recView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recView != null) {
            recView.recycleBitmap();
        }
    }

    /**
     * The item the starter chose, or null when the extras do not lead to one.
     */
    static DMRecommendAppItem_Dynamic getPopItem(Intent intent) {
        try {
            JSONObject reply = new JSONObject(intent.getStringExtra("popItemJson"));
            return DMRecommendAppItem_Dynamic.fromJson(reply).get(Integer.parseInt(intent.getStringExtra("popIndex")));
        } catch (Exception e) {
            return null;
        }
    }
}
