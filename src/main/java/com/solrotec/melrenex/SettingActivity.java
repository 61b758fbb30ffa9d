/*
 * Settings screen showing the app version and offering share, feedback, rate and back actions. A
 * single click listener handles all four buttons by view id. Any id other than share, feedback or
 * rate closes the screen.
 */
package com.solrotec.melrenex;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.rate.Feedback;
import com.solrotec.melrenex.rate.RateAgent;

import org.nordavia.lib.share.DMShareOtherApp;
import org.nordavia.lib.sysutillib.DMSysInfoUtil;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        // The back button's id comes from the camera library's resources. It matches no case in
        // onClick and falls to the default branch, which finishes.
        findViewById(meltavik.best.libcamera.R.id.back).setOnClickListener(this);
        findViewById(R.id.nav_share).setOnClickListener(this);
        findViewById(R.id.nav_feed).setOnClickListener(this);
        findViewById(R.id.nav_rate).setOnClickListener(this);



        TextView versionNameTv= (TextView) findViewById(R.id.tv_version_info);
        // The version text comes from the system-info helper and is set once at creation.
        String version= DMSysInfoUtil.getVersion(this);
        versionNameTv.setText(version);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.nav_share:

                // Shares with the app name and description from resources. The null argument is
                // passed through to the share helper as given.
                DMShareOtherApp.toOtherApp(this, null, getResources().getString(meltavik.best.libcamera.R.string.app_name), getResources().getString(R.string.share_app_describe));
                break;
            case R.id.nav_feed:

                try {
                    // Errors from starting feedback are printed and ignored, so a failure leaves
                    // the settings screen open.
                    new Feedback(this).startFeedback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.nav_rate:

                RateAgent rateAgent = new RateAgent(false, false);
                rateAgent.showDialog(this);
                break;
            default:
                // Covers the back button and any other view registered with this listener.
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
