/*
 * Full-screen launch screen. It starts loading the app-open ad, shows the layout with an
 * underlined privacy-policy link, and after a fixed delay opens MainActivity and closes itself.
 * The link opens the policy page in whatever app handles a web view intent.
 */
package com.solrotec.melrenex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.photoeditor.photoeffect.filter.stickers.R;
import com.melrenex.bestcutout.libads.AdUtils;

public class FsLanchActivity extends Activity {

    public static final String URI_STRING = "http://203.0.113.10/Policy/Android/PhotoEditor/PrivacyPolicy.html";
    Handler handler = new Handler();

    /**
     * The delay is in milliseconds, so 3500 means 3.5 seconds before MainActivity opens.
     */
    int WELCOME_LENGTH = 3500;
    private boolean onHomeOpened = false;
    private View vvshow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AdUtils.getInstance().initAppOpenAd(getApplication());
        setContentView(R.layout.fs_activity_launch);
        vvshow = findViewById(R.id.vvshow);

        TextView policyLink = (TextView) findViewById(R.id.hint_privacy_link_id);
        policyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        policyLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Any failure, such as no app able to open the link, is swallowed and the
                    // click does nothing.
                    Uri uri = Uri.parse(URI_STRING);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Throwable e) {
                }
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent in = new Intent(FsLanchActivity.this, MainActivity.class);
                startActivity(in);
                // Finishing takes the launch screen off the back stack, so Back from MainActivity
                // does not return here.
                FsLanchActivity.this.finish();
            }
        }, WELCOME_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends drops the pending start of MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
