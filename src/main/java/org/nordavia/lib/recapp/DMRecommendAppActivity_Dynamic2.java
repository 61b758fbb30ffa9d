package org.nordavia.lib.recapp;

import android.os.Bundle;
import android.view.View;

import org.nordavia.SysRecommend.R;
import org.nordavia.lib.activity.DMFragmentActivityTemplate;
import org.nordavia.lib.otherapp.DMOtherApp;

/**
 * Shows the app that DMRecData_Dynamic2 picked as a card: a tap on the card opens the app (its
 * market page when it is not installed), a tap beside it closes the screen.
 */
public class DMRecommendAppActivity_Dynamic2 extends DMFragmentActivityTemplate {
    private DMRecommendAppView_Dynamic2 recView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DMRecommendAppItem_Dynamic item = DMRecommendAppActivity_Dynamic.getPopItem(getIntent());
        if (item == null) {
            finish();
            return;
        }
        recView = new DMRecommendAppView_Dynamic2(this, null);
        recView.initWithTAdItem(item);
        recView.setOnClickListener(new BtnBackOnClickListener());
        recView.findViewById(R.id.recView_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMOtherApp.openIntentOrInMarket(DMRecommendAppActivity_Dynamic2.this, item.getBeRecAppPackageName(), item.getBeRecAppStartActivity());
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
}
