/*
 * Decodes the photo file named by the "path" extra and shows it. When the path is missing or does
 * not decode, a short toast appears and the screen closes before any layout is set. Retake just
 * finishes, returning to the screen below. Next starts the activity whose class name the caller
 * passed, handing it the photo as a file URI string, its file path, its pixel width and a "from"
 * value of "camera".
 */
package com.solrotec.melrenex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.photoeditor.photoeffect.filter.stickers.R;

import java.io.File;

/**
 * Shows the photo the camera screen took (extra "path"). Retake goes back to the camera; next opens
 * the share screen the camera names (extra "share_activity") with the photo.
 */
public class PreviewActivity extends AppCompatActivity {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_SHARE_ACTIVITY = "share_activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra(EXTRA_PATH);
        final Bitmap photo = path == null ? null : BitmapFactory.decodeFile(path);
        if (photo == null) {
            Toast.makeText(this, R.string.camera_save_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_camera_preview);
        ((ImageView) findViewById(R.id.preview_image)).setImageBitmap(photo);
        findViewById(R.id.preview_retake).setOnClickListener(v -> finish());
        findViewById(R.id.preview_next).setOnClickListener(v -> {
            // The class is looked up by name inside this app's package, so the extra has to be a
            // full class name.
            Intent intent = new Intent().setClassName(this, getIntent().getStringExtra(EXTRA_SHARE_ACTIVITY));
            intent.putExtra("keyShareBmp", Uri.fromFile(new File(path)).toString());
            intent.putExtra("shareBmpWidth", photo.getWidth());
            intent.putExtra("keyShareBmpPath", path);
            intent.putExtra("from", "camera");
            startActivity(intent);
        });
    }
}
