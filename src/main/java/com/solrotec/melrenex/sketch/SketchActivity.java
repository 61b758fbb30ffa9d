/*
 * Turns one photo into two filtered versions, shows them as two pager pages, and saves the chosen
 * page before handing it to ShareActivity. prepareData finds the image Uri, cropBitmapImpl decodes
 * it within maxSize, and startSketch starts two asynchronous sketch filters. When the second
 * result arrives, setBitmapContent fills the pager. The bitmaps list is shared by the filter
 * callbacks, the adapter and onSaveClick, and each list index matches a page number. Saved paths
 * and Uris are cached per page, so a page is written to disk once and later save taps only reopen
 * sharing.
 */
package com.solrotec.melrenex.sketch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.miribex.lib.bitmap.BitmapDbUtil;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.nordavia.snappic.activity.SysConfig;
import com.solrotec.melrenex.ShareActivity;
import com.solrotec.melrenex.share.AsyncSaveToSdImplNew;
import com.solrotec.melrenex.share.SaveToSDNew;
import com.solrotec.melrenex.sketch.filter.GPUImageSketchFilter;
import com.solrotec.melrenex.sketch.view.SketchIndicator;
import com.solrotec.melrenex.util.PointEventUtil;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.instafilter.GPUFilter;
import org.nordavia.lib.activity.DMFragmentActivityTemplate;
import org.nordavia.lib.bitmap.DMAsyncBitmapCropExecute;
import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.bitmap.OnBitmapCropListener;
import org.nordavia.lib.bitmap.output.save.DMSaveDIR;
import org.nordavia.lib.filter.gpu.GPUFilterFactory;
import org.nordavia.lib.filter.gpu.GPUFilterType;
import org.nordavia.lib.filter.listener.OnPostFilteredListener;

public class SketchActivity extends DMFragmentActivityTemplate implements View.OnClickListener {

    private ViewPager sketchPager;

    private SketchPagerAdapter adapter;

    /**
     * Size limit from SysConfig.getImageQuality, used both for the crop and for the scaling after
     * it.
     */
    private int maxSize;

    /**
     * Filter results, with index 0 for page 0 and index 1 for page 1; saving is refused until both
     * are present.
     */
    private List<Bitmap> bitmaps;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sketch);

        sketchPager = (ViewPager) findViewById(R.id.sketch_pager);
        adapter = new SketchPagerAdapter();
        sketchPager.setAdapter(adapter);

        SketchIndicator indictor = (SketchIndicator) findViewById(org.nordavia.lib.text.R.id.indicator);
        indictor.setUpWithPager(sketchPager);

        // Page 1 is selected before any content exists, so it is the page shown first.
        sketchPager.setCurrentItem(1);

        prepareData();
        findViewById(R.id.sketch_save).setOnClickListener(this);
        findViewById(R.id.ly_back).setOnClickListener(this);

    }


    private void prepareData() {
        Intent intent = getIntent();

        Uri uri = intent.getData();

        // The Uri comes from the intent data, or else from the "uri" extra; with neither, the
        // activity shows a toast and closes.
        if (uri == null) {
            uri = intent.getParcelableExtra("uri");
        }
        if (uri == null) {
            Toast.makeText(this, "data wrong", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        maxSize = SysConfig.getImageQuality(this);

        cropBitmapImpl(uri);

    }

    private void cropBitmapImpl(Uri uri) {

        DMAsyncBitmapCropExecute.asyncBitmapCrop(this, uri, maxSize, new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                if (bitmap != null) {

                    // A second downscale to maxSize; its result is the input to both filters.
                    Bitmap scaled = DMBitmapUtil.sampeZoomFromBitmap(bitmap, maxSize);
                    // the original is no longer needed once a separate scaled copy exists
                    if (scaled != bitmap && scaled != null && !scaled.isRecycled()) {
                        bitmap.recycle();
                    }

                    startSketch(scaled);
                } else {
                    // A null crop result shows an error and ends the activity.
                    Toast.makeText(SketchActivity.this, "Photo Error", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Where each page's image was saved; these stay null until goShareAct finishes for that page,
     * and later save taps reuse them.
     */
    private String sketchPath;
    private String colorPath;
    private Uri sketchUri;
    private Uri colorUri;

    private void startSketch(Bitmap src) {

        if (bitmaps == null) {
            bitmaps = new ArrayList<>();
        }
        // Emptied before the filters start, so the list holds only their two results.
        bitmaps.clear();

        GPUImageSketchFilter gPUImageSketchFilter =
                new GPUImageSketchFilter(BitmapDbUtil.getImageFromAssetsFile(getResources(),
                        "sketch/sketch_texture.data"), BitmapDbUtil.getImageFromAssetsFile(getResources(),
                        "sketch/sketch_texture_b.data"), false, this);

        // This result is inserted at index 0 and the other filter's result is appended, so the
        // order holds whichever callback runs first. If the other finishes first, the list goes
        // [B] then [A, B]; otherwise [A] then [A, B]. Whichever callback brings the size to 2 with
        // a non-null bitmap triggers setBitmapContent.
        GPUFilter.asyncFilterForFilter(src, gPUImageSketchFilter, new OnPostFilteredListener() {
            @Override
            public void postFiltered(Bitmap bitmap) {
                bitmaps.add(0, bitmap);
                if (bitmap != null && bitmaps.size() >= 2) {
                    setBitmapContent(bitmaps);
                }
            }
        });


        GPUImageSketchFilter simpleSketch = new GPUImageSketchFilter(BitmapDbUtil.getImageFromAssetsFile(getResources(), "sketch/sketch_texture.data"),
                BitmapDbUtil.getImageFromAssetsFile(getResources(), "sketch/sketch_texture_b.data"), true, this);
        GPUFilter.asyncFilterForFilter(src, simpleSketch, new OnPostFilteredListener() {

            @Override
            public void postFiltered(Bitmap bitmap) {
                bitmaps.add(bitmap);
                if (bitmap != null && bitmaps.size() >= 2) {
                    setBitmapContent(bitmaps);
                }

            }
        });
        GPUFilterFactory.createFilterForType(this, GPUFilterType.CLARENDON);

    }

    /**
     * Shows a progress dialog and fills the pages after 1000 ms. It then flips to page 0 at +500
     * ms and back to page 1 at +1500 ms, so both versions are seen.
     */
    private void setBitmapContent(final List<Bitmap> bitmaps) {
        showProcessDialog();

        sketchPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.updateContent(bitmaps);

                dismissProcessDialog();
                sketchPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sketchPager.setCurrentItem(0, true);
                    }
                }, 500);
                sketchPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sketchPager.setCurrentItem(1, true);
                    }
                }, 1500);
            }
        }, 1000);
    }

    /**
     * Saves the bitmap as PNG to DCIM, caches the path and Uri for page 0 or 1, and opens sharing.
     * On an exception only the dialog is dismissed, so nothing is cached and the next tap saves
     * again.
     */
    private void goShareAct(final Bitmap result, final int position) {
        showProcessDialog();

        SaveToSDNew.saveImage(getApplicationContext(), result, DMSaveDIR.DCIM, Bitmap.CompressFormat.PNG,
                new AsyncSaveToSdImplNew.SaveDoneListener() {
                    @Override
                    public void onSavingProgress(int percent) {
                    }

                    @Override
                    public void onSavingException(Exception e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onSaveDone(String path, Uri uri) {
                        if (position == 0){
                            colorUri = uri;
                            colorPath = path;
                        }else if (position == 1){
                            sketchUri = uri;
                            sketchPath = path;
                        }
                        dismissProcessDialog();
                        jumpShareActivity(path, uri, result);
                    }
                });

    }

    /**
     * ShareActivity receives the Uri as a string, the bitmap width and the path; the zero
     * transition resources skip the switch animation.
     */
    private void jumpShareActivity(String path, Uri uri, Bitmap bitmap) {
        Intent intent = new Intent(SketchActivity.this, ShareActivity.class);
        intent.putExtra("keyShareBmp", uri.toString());
        intent.putExtra("shareBmpWidth", bitmap.getWidth());
        intent.putExtra("keyShareBmpPath", path);
        startActivity(intent);
        SketchActivity.this.overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ly_back) {
            finish();
        } else if (id == R.id.sketch_save) {
            onSaveClick();
        }
    }

    private void onSaveClick() {

        // Saving waits until both filter results are in the list.
        if (sketchPager == null || bitmaps == null || bitmaps.size() <= 1) {
            return;
        }

        int pos = sketchPager.getCurrentItem();

        if (pos == 0) {
            // A page is saved only while neither its Uri nor its path is cached; otherwise the
            // cached pair is reused without writing again.
            if (colorUri == null && TextUtils.isEmpty(colorPath)) {
                PointEventUtil.pointItemEvent(this, "sketch", "save_color", "sketch");
                goShareAct(bitmaps.get(0), 0);
            } else {
                jumpShareActivity(colorPath, colorUri, bitmaps.get(0));
            }

        } else if (pos == 1) {
            if (sketchUri == null && TextUtils.isEmpty(sketchPath)) {
                PointEventUtil.pointItemEvent(this, "sketch", "save_sketch", "sketch");
                goShareAct(bitmaps.get(1), 1);
            } else {
                jumpShareActivity(sketchPath, sketchUri, bitmaps.get(1));
            }
        }

    }
}
