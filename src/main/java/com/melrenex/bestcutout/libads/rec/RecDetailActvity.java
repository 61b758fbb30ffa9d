/*
 * Full-screen detail view for one recommendation passed in the launching intent: it shows the
 * recommendation's image, logs a Flurry event when the user taps through, opens the target link
 * and closes itself, while the close button just goes back.
 */
package com.melrenex.bestcutout.libads.rec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.FlurryAgent;
import com.melrenex.bestcutout.libads.R;

import java.util.HashMap;
import java.util.Map;

public class RecDetailActvity extends AppCompatActivity {
    RecBean mRecBean = null;
    String fromP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rec_detail);
        ImageView imageView = findViewById(R.id.rec_content);
        // A missing intent or a missing "rec" extra ends the screen before any listener is set.
        if (getIntent() == null) {
            finish();
            return;
        }
        mRecBean = (RecBean) getIntent().getSerializableExtra("rec");
        // fromP becomes the Flurry parameter key, so the caller's "from" value names the placement
        // that led here.
        fromP = getIntent().getStringExtra("from");
        if (mRecBean == null) {
            finish();
            return;
        }
        // The image comes from inter_link and is cached on disk in both its original and
        // transformed form.
        Glide.with(this).applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).load(mRecBean.getInter_link()).into(imageView);
        findViewById(R.id.rec_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.rec_direct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put(fromP, mRecBean.getName() + "_download");
                FlurryAgent.logEvent("app_rec", map);
                // A missing link, or one that no app opens, only closes the screen.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRecBean.getTarget()));
                    startActivity(intent);
                } catch (Exception e) {
                }
                // Runs whether or not the link opened, so the screen never stays open after a tap.
                onBackPressed();
            }
        });
    }
}
