/*
 * Loads every image id from the shared MediaStore image table, newest first, as content URIs and
 * shows them in a grid of square thumbnails. A tap toggles the photo in the picked list, updates
 * the "picked/max" counter and redraws the grid so each cell's frame matches. handOff runs once
 * the picked count reaches the maximum, or on done with at least one pick.
 */
package com.photoeditor.photoeffect.filter.stickers.gallery.view;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.photoeditor.photoeffect.filter.stickers.R;

import java.util.ArrayList;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * Picks photos from the device's images, newest first. Extras: "max_select_pic_number_key" (how
 * many may be picked, 1 by default), "show_people_tip_key" (show the tip to pick a photo with a
 * person), "next_activity_intent" (the screen to start with the pick). Once max photos are picked,
 * or on done, that screen starts with the first photo as its data and as the "uri" extra, and the
 * gallery closes.
 */
public class GalleryActivity extends AppCompatActivity {

    private final ArrayList<Uri> images = new ArrayList<>();
    private final ArrayList<Uri> picked = new ArrayList<>();
    private int maxSelect;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // An extra of 0 or below becomes 1, so at least one photo can be picked and the counter
        // never shows 0/0.
        maxSelect = Math.max(1, getIntent().getIntExtra("max_select_pic_number_key", 1));
        findViewById(R.id.gallery_people_tip).setVisibility(getIntent().getBooleanExtra("show_people_tip_key", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.gallery_back).setOnClickListener(v -> finish());
        View done = findViewById(R.id.gallery_done);
        // With one pick allowed the first tap already hands off, so done only shows when more than
        // one photo can be picked.
        done.setVisibility(maxSelect > 1 ? View.VISIBLE : View.GONE);
        done.setOnClickListener(v -> {
            if (!picked.isEmpty()) {
                handOff();
            }
        });
        countView = findViewById(R.id.gallery_count);

        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only _ID is read, and each id is appended to the table URI to form a content URI.
        // Try-with-resources closes the cursor, and a null cursor leaves the list empty.
        try (Cursor cursor = getContentResolver().query(table, new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(table, cursor.getLong(0)));
            }
        }
        findViewById(R.id.gallery_empty).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);

        // Each cell is a third of the screen width, e.g. 360 px on a 1080 px wide screen.
        final int side = DMScreenInfoUtil.screenWidth(this) / 3;
        final GridView grid = findViewById(R.id.gallery_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(GalleryActivity.this);
                    view.setLayoutParams(new AbsListView.LayoutParams(side, side));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // A picked photo is framed in the highlight colour.
                int frame = picked.contains(images.get(position)) ? side / 16 : 0;
                // The padding lets the background show as a frame, e.g. 22 px on a 360 px cell by
                // integer division. An unpicked cell is reset to no padding because a reused cell
                // may still carry an earlier frame.
                view.setPadding(frame, frame, frame, frame);
                view.setBackgroundResource(frame > 0 ? R.color.editor_item_selected : android.R.color.transparent);
                Glide.with(GalleryActivity.this).load(images.get(position)).centerCrop().into(view);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Uri uri = images.get(position);
            // remove returns true for a photo already picked, which un-picks it. A new photo is
            // added only while there is room, so taps past the limit do nothing. For example, with
            // max 3 and 2 picked, a third photo triggers handOff.
            if (!picked.remove(uri) && picked.size() < maxSelect) {
                picked.add(uri);
            }
            countView.setText(picked.size() + "/" + maxSelect);
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            if (picked.size() == maxSelect) {
                handOff();
            }
        });
        countView.setText("0/" + maxSelect);
    }

    private void handOff() {
        // Only the first picked photo goes on, as both the data and the "uri" extra; without a
        // next intent the gallery simply closes.
        Intent next = getIntent().getParcelableExtra("next_activity_intent");
        if (next != null) {
            next.setData(picked.get(0));
            next.putExtra("uri", picked.get(0));
            startActivity(next);
        }
        finish();
    }
}
