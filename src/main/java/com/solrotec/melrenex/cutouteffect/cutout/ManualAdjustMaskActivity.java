package com.solrotec.melrenex.cutouteffect.cutout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nordavia.snappic.activity.SysConfig;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.cutouteffect.CutOutWrap;
import com.solrotec.melrenex.cutouteffect.CutPasteUtils;
import com.solrotec.melrenex.cutouteffect.PasteActivity;

import org.nordavia.lib.bitmap.DMAsyncBitmapCropExecute;
import org.nordavia.lib.bitmap.OnBitmapCropListener;

/**
 * Cuts the person out of the picked photo (the intent data): the brush paints the part
 * to keep into the mask, the eraser takes it out again, with undo and redo. Done puts the cut-out
 * into CutOutWrap.cutout and opens PasteActivity with the effect ("effect_res") and the person's
 * box in the cut-out ("person_rect").
 */
public class ManualAdjustMaskActivity extends AppCompatActivity implements View.OnClickListener {

    private SplashContainerView splashContainer;
    private Bitmap srcBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_adjust_mask);
        splashContainer = findViewById(R.id.mask_splash);
        for (int id : new int[]{R.id.mask_back, R.id.mask_done, R.id.mask_add, R.id.mask_erase, R.id.mask_undo, R.id.mask_redo}) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.mask_add).setSelected(true);

        // A photo that can't be read closes the screen.
        DMAsyncBitmapCropExecute.asyncBitmapCrop(this, getIntent().getData(), SysConfig.getImageQuality(this), new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                if (bitmap == null) {
                    finish();
                    return;
                }
                srcBitmap = bitmap;
                // The mask starts empty: nothing is kept until the brush paints the person.
                Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                splashContainer.setSrcBitmap(bitmap, mask, splashContainer.getHeight());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mask_back) {
            finish();
        } else if (id == R.id.mask_add || id == R.id.mask_erase) {
            splashContainer.setAddMode(id == R.id.mask_add);
            findViewById(R.id.mask_add).setSelected(id == R.id.mask_add);
            findViewById(R.id.mask_erase).setSelected(id == R.id.mask_erase);
        } else if (id == R.id.mask_undo) {
            splashContainer.undoPaint();
        } else if (id == R.id.mask_redo) {
            splashContainer.redoPaint();
        } else if (id == R.id.mask_done) {
            toPaste();
        }
    }

    private void toPaste() {
        Bitmap mask = splashContainer.getResultBitmap();
        Rect rect = CutPasteUtils.getMaskRect(mask);
        if (rect.isEmpty()) {
            Toast.makeText(this, "Paint the person first", Toast.LENGTH_SHORT).show();
            return;
        }
        CutOutWrap.cutout = CutPasteUtils.getCutPasteBmp(srcBitmap, mask);
        Intent intent = new Intent(this, PasteActivity.class);
        intent.putExtra("effect_res", getIntent().getSerializableExtra("effect_res"));
        intent.putExtra("person_rect", new CutoutPicRect(rect.left, rect.top, rect.right, rect.bottom));
        startActivity(intent);
    }
}
